/*
 * Base exercise model holding the fields shared by exercise lists, including params, category data
 * and a list of DataExerciseStep. Its insert does nothing and returns 0, update returns false, and
 * setPrimaryKey only sets ex_id, so subclasses such as DataFitnessCustomExercises do the database
 * work. parseDescription builds the step list from a marked-up description.
 */
package com.tellalio.android.instantfitness.data.fitness;

import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;

import java.util.ArrayList;

public class DataFitnessExercise extends BaseDataEntity {
	public boolean selected = false;
	public Integer exercise_video_id = -1;
	public boolean isWorkoutExercise = false;
	public Integer ex_id = -1;
	public String exercise_name = "";
	public String params = "";
	public String img = "";
	public String exercise_desc = "";
	public ArrayList<DataParamDetail> param_Details = new ArrayList<DataParamDetail>();
	public Integer category_id = -1;
	public String category_image = "";
	public String primary_category = "";
	public String other_categories = "";
	public String difficulty = "";
	public String equipment_name;
    public Integer equipment_id;
    public String blaster_name;
    public ArrayList<DataExerciseStep>steps = new ArrayList<DataExerciseStep>();
    public String uuid="";
    public Integer blaster_series_id;
    
	public DataFitnessExercise() {
		super();
		selected = false;
		steps = new ArrayList<DataExerciseStep>();
		uuid = "";
		exercise_video_id = -1;
	}

	@Override
	public int insert(Database DB) {
		return 0;
	}

	@Override
	public boolean update(Database DB) {
		return false;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		ex_id = pk;
	}

	public void setUUID(String UUID) {
		this.uuid = UUID;
	}
	
	// Steps are the segments after each '>', cut at the next '<'; images are named <name>-a.jpg, <name>-b.jpg, ...
	public ArrayList<DataExerciseStep> parseDescription(String description,String imageName){
		// An empty description gives null rather than an empty list.
		ArrayList<DataExerciseStep>returnVal = null;
		if(description.length()<1)return null;
		String []desc=description.split("\\>");
		returnVal = new ArrayList<DataExerciseStep>();
		if(desc.length>0){
			// 97 is 'a', and each step takes the next letter.
			int ascii=97;
			// Index 0, the text before the first '>', is skipped, so a description with no '>'
			// gives an empty list. For "Intro>Stand up<br>Squat" with image name "sq", the steps
			// are 1 "Stand up" with sq-a.jpg and 2 "Squat" with sq-b.jpg.
			for(int i=1;i<desc.length;i++){
				String d=desc[i];
				DataExerciseStep step = new DataExerciseStep();
                step.step = i;
                if(d.indexOf("<")!=-1){
            		 d = d.split("\\<")[0];
                }
                step.description = d;
                step.image_name = imageName+"-"+ASCIIToChar(ascii++)+".jpg";
                returnVal.add(step);
			}
			
		}else{
			DataExerciseStep step = new DataExerciseStep();
            step.step = 1;
            step.description = description;
            step.image_name = imageName+"-a.jpg";
            returnVal.add(step);
		}
		return returnVal;
	}

	/**
	 * Casts the character code to char; 97 gives 'a'.
	 */
	public char ASCIIToChar(int value) {
		char c = (char) value;
		return c;
	}

}
