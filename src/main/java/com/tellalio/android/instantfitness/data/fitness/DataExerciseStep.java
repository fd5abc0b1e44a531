/*
 * One numbered step of an exercise: its instruction text and image file name.
 */
package com.tellalio.android.instantfitness.data.fitness;

import java.io.Serializable;

public class DataExerciseStep implements Serializable{
	public Integer step;
	public String description;
	public String image_name;
	
}
