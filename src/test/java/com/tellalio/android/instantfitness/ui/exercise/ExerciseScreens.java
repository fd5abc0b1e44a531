/*
 * Shared helpers for the Exercises tests. main runs AsyncTasks on the caller, so the database and
 * main screen are loaded when it returns. settle drains the looper and a second of animation, then
 * strips disappearing children. tapItem, itemIcon and first find views by a depth-first walk of
 * the window.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.view.menu.MenuView;
import com.tellalio.android.instantfitness.data.DatabaseScript;
import com.tellalio.android.instantfitness.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

/**
 * Test helper for the Exercises screens: the database as the splash builds it, the main screen,
 * and the action bar's items as a user taps them.
 */
public final class ExerciseScreens {

	private ExerciseScreens() {
	}

	/** Builds the database as the splash does, runs AsyncTasks in line, then opens the main screen. */
	public static MainActivity main() {
		// Runnable::run makes every AsyncTask execute in line on the caller, so data loads are
		// done before main returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Lets the screen settle: pending work and a second of view animations, then drops the views
	 * that animated out (the host's animation runner ends them but leaves them drawn).
	 */
	public static void settle(Activity activity) {
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		clearGone(activity.getWindow().getDecorView());
	}

	private static void clearGone(View view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearGone(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Taps the action bar item with the given id. */
	public static void tapItem(Activity activity, int id) {
		// Idling first lets pending menu work lay out the action item views before the search.
		ShadowLooper.idleMainLooper();
		View item = find(activity.getWindow().getDecorView(), id);
		if (item == null) {
			// Throwing here makes a missing item fail with its id rather than a
			// NullPointerException on the click.
			throw new AssertionError("no action item " + id);
		}
		item.performClick();
		settle(activity);
	}

	/** The resource id of the icon the action bar item with the given id shows. */
	public static int itemIcon(Activity activity, int id) {
		ShadowLooper.idleMainLooper();
		View item = find(activity.getWindow().getDecorView(), id);
		// The icon's shadow records the resource it was created from, so callers compare resource
		// ids, such as the two favourite buttons, rather than drawables.
		return Shadows.shadowOf(((MenuView.ItemView) item).getItemData().getIcon()).getCreatedFromResId();
	}

	private static View find(View view, int id) {
		// Depth first, children in index order; the first ItemView whose menu item has the id
		// wins, so the earliest in the tree wins when ids repeat.
		if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the given type under root, or null. */
	public static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
