package com.tellalio.android.instantfitness.ui.exercise;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The free app's Exercises section, from the main screen it opens on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciseTest {

	@Test
	public void onlyTheSeriesButtonIsEnabledAndListsItsExercisesByEquipment() throws Exception {
		MainActivity main = ExerciseScreens.main();
		Screens.show(main, "exercise-1-categories");
		assertTrue(main.findViewById(R.id.abs).isEnabled());
		for (int id : new int[] { R.id.arms, R.id.back, R.id.chests, R.id.butts, R.id.legs, R.id.shoulders }) {
			assertFalse(main.findViewById(id).isEnabled());
		}

		main.findViewById(R.id.abs).performClick();
		ExerciseScreens.settle(main);
		String texts = Screens.show(main, "exercise-2-browse");
		assertTrue(texts, texts.contains("Bench | Leg Raise | Bodyweight | Crunch | Abs"));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview_exercises_fitnessbrowse);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	/** Opens Crunch from the Abs list. */
	private static MainActivity openCrunch() {
		MainActivity main = ExerciseScreens.main();
		main.findViewById(R.id.abs).performClick();
		ExerciseScreens.settle(main);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview_exercises_fitnessbrowse);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		ExerciseScreens.settle(main);
		return main;
	}

	@Test
	public void anExerciseShowsItsStepPagesCyclesPageOneAndOpensItsSummary() throws Exception {
		MainActivity main = openCrunch();
		String texts = Screens.show(main, "exercise-3-view");
		assertTrue(texts, texts.contains("Step: 1 of 3 | Lie on your back with your knees bent and feet flat."
				+ " | Step: 2 of 3 | Curl your shoulders up toward your hips. | Step: 3 of 3 | Lower back down slowly. | Crunch"));
		LinearLayout pages = (LinearLayout) main.findViewById(R.id.scrollview_exercise);
		assertEquals(4, pages.getChildCount());
		for (int i = 0; i < pages.getChildCount(); i++) {
			assertNotNull(ExerciseScreens.first(pages.getChildAt(i), ImageView.class).getDrawable());
		}
		// Page one shows the steps in turn, one a second.
		ImageView image = (ImageView) ((ViewGroup) pages.getChildAt(0)).getChildAt(1);
		TextView label = (TextView) ((ViewGroup) pages.getChildAt(0)).getChildAt(2);
		Drawable before = image.getDrawable();
		assertEquals("Animate: 2 of 3", label.getText().toString());
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertEquals("Animate: 3 of 3", label.getText().toString());
		assertNotSame(before, image.getDrawable());

		ExerciseScreens.tapItem(main, 0);
		texts = Screens.show(main, "exercise-4-summary");
		assertTrue(texts, texts.contains("Name:Crunch | Primary Muscle:Abdominals | Secondary Muscle:Obliques | Difficulty: Easy"
				+ " | Step:1Lie on your back with your knees bent and feet flat.\n\nStep:2Curl"));
	}
}
