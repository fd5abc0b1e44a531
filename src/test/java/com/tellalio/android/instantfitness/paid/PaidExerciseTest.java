/*
 * Checks the paid app's Exercises section. Every category button must be enabled. After Abs is
 * opened, the action bar's item 0 (Previous) and item 1 (Next) move through the series and wrap at
 * both ends.
 */
package com.tellalio.android.instantfitness.paid;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.exercise.ExerciseScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * The paid app's Exercises section: every series, stepped through with Previous and Next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidExerciseTest {

	@Test
	public void everySeriesIsEnabledAndPreviousNextStepThroughThemAround() throws Exception {
		MainActivity main = ExerciseScreens.main();
		for (int id : new int[] { R.id.abs, R.id.arms, R.id.back, R.id.chests, R.id.butts, R.id.legs, R.id.shoulders }) {
			assertTrue(main.findViewById(id).isEnabled());
		}
		Screens.show(main, "paid-exercise-1-categories");

		main.findViewById(R.id.abs).performClick();
		ExerciseScreens.settle(main);
		ExerciseScreens.tapItem(main, 0);
		String texts = Screens.show(main, "paid-exercise-2-previous");
		// Previous from Abs wraps round to the last series, Shoulders, whose exercise names close
		// the screen's text.
		assertTrue(texts, texts.endsWith(" | Dumbbell | Shoulder Press | Resistance Band | Lateral Raise | Shoulders"));
		ExerciseScreens.tapItem(main, 1);
		// Two Nexts from Shoulders wrap past the end back to Abs and then on to Arms.
		ExerciseScreens.tapItem(main, 1);
		texts = Screens.show(main, "paid-exercise-3-next");
		assertTrue(texts, texts.endsWith(" | Bench | Tricep Dip | Dumbbell | Bicep Curl | Arms"));
	}
}
