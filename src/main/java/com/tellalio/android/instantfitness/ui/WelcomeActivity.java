/*
 * Shows the welcome layout and waits for btn_start. A tap saves the flag through Globals, starts
 * MainActivity and closes this screen.
 */
package com.tellalio.android.instantfitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.global.Globals;

/**
 * First-run screen. Its button stores the welcome page as seen, so the splash goes straight to
 * MainActivity from then on, and opens MainActivity.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Globals.getInstance().setWelcomePage(WelcomeActivity.this, true);
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				// Finishing removes the welcome screen from the back stack, so Back from
				// MainActivity does not return to it.
				finish();
			}
		});
	}
}
