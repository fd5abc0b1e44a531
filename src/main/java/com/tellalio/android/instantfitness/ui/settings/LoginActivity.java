/*
 * Both buttons hand the typed or Facebook credentials to one LoginSyncEngine, which answers
 * through the IProtocolLogin methods here. A success stores the user id, plus the typed email as
 * the user name for an email login, then closes the screen. If the engine reports another
 * account's records on the device, a dialog makes the user either remove them or log out before
 * going on. Errors only show a dialog and keep the screen open.
 */
package com.tellalio.android.instantfitness.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.sync.ClientSyncEngine;
import com.tellalio.android.instantfitness.sync.IProtocolLogin;
import com.tellalio.android.instantfitness.sync.LoginSyncEngine;
import com.tellalio.android.instantfitness.ui.BaseActivity;

/**
 * Log in with email and password or with Facebook through LoginSyncEngine. The engine stores the
 * token; this screen stores the user, and closes once logged in.
 */
public class LoginActivity extends BaseActivity implements IProtocolLogin {

	EditText email;
	EditText password;
	/**
	 * Created in onCreate with this activity as both its context and its listener; every result
	 * comes back through it.
	 */
	LoginSyncEngine engine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().setTitle("Log In");

		email = (EditText) findViewById(R.id.login_email);
		password = (EditText) findViewById(R.id.login_password);

		engine = new LoginSyncEngine(this);
		engine.setLoginListener(this);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				engine.login(email.getText().toString(), password.getText().toString());
			}
		});
		findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				engine.loginInWithFacebook();
			}
		});
	}

	/**
	 * The Facebook login comes back here and is finished by the engine.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this call the Facebook sign-in result never reaches the engine, and that login
		// does not finish.
		engine.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The engine passes the message first and the user id second. The Facebook path stores its
	 * own user name.
	 */
	public void login_onSuccess(String message, String userId) {
		AZUser.setUserID(userId, this);
		if (!AZUser.isSocialNetworkLogin(this)) {
			AZUser.setUserName(email.getText().toString(), this);
		}
		finish();
	}

	/**
	 * Another account's logs and favourites are on this device: they are removed before this
	 * account's are synced, or the login is undone.
	 */
	public void login_onClientIdChange(final String userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Change Account");
		builder.setMessage("This device holds another account's workout logs and favorites. Remove them from this device and continue?");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Records are cleared before the new user id is stored; login_onSuccess does not
				// use the message text.
				new ClientSyncEngine(LoginActivity.this).ClearClientRecords();
				login_onSuccess("", userId);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No logs the user out and leaves this screen open, so the other account's records
				// stay.
				AZUser.logout(LoginActivity.this);
			}
		});
		// The dialog cannot be cancelled, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}

	public void login_onError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// A null listener just closes the dialog; the screen stays open for another try.
		builder.setPositiveButton("Ok", null);
		builder.show();
	}
}
