/*
 * Drives the real app under Robolectric: openMain goes through SplashActivity into MainActivity,
 * and openSection taps a drawer row. nextStarted, open and waitFor follow what the screens start
 * and wait on. Because background threads really run, the waits alternate idling the main looper
 * with short sleeps until the expected result appears or about ten seconds pass. show then records
 * the current screen for inspection.
 */
package com.tellalio.android.instantfitness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.sync.SyncManager;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: follows the activities a screen starts, as a user sees them, and saves what each
 * shows (its visible texts, printed, and a screenshot under target/screens).
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the activity starts another one (background work included). */
	public static Intent nextStarted(Activity activity) throws InterruptedException {
		// 400 rounds of 25 ms give up after roughly ten seconds, plus the time spent in the
		// looper.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Sleeping lets background threads finish and post to the main looper before the next
			// idle.
			Thread.sleep(25);
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
	}

	/** Splash (which builds the database), then the main screen, the welcome screen already seen. */
	public static ActivityController<MainActivity> openMain() throws Exception {
		// SyncManager's singleton is reset and the welcome flag is set, so every run starts from
		// the same state and the splash goes straight on to MainActivity.
		SyncManager.getInstance().reset();
		Globals.getInstance().setWelcomePage(RuntimeEnvironment.getApplication(), true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// MainActivity is built from the intent the splash started, so it receives whatever extras
		// the splash passed.
		return Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
	}

	/** Taps the main drawer's section. */
	public static void openSection(MainActivity main, String name) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (name.equals(drawer.getItemAtPosition(i))) {
				// performItemClick with a null view still reaches the OnItemClickListener with the
				// position; every row with this name is clicked.
				drawer.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		// No frames run here, so the replaced fragment's exit animation would keep it drawn.
		((ViewGroup) main.findViewById(R.id.fragment_content)).clearDisappearingChildren();
	}

	/** Runs the main looper while background work goes on (server calls included), until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// The condition is checked before each idle, so a condition that is already true returns
		// without running the looper.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Builds, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, and the cast is unchecked, so a wrong T
		// fails only where the result is used.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Prints the screen's visible texts and saves its picture as target/screens/name.png. */
	public static String show(Activity activity, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": " + texts);
		// An activity that has not been laid out has size zero; 480 by 800 is used instead so the
		// bitmap can still be created.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return texts.toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees add no
		// text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
