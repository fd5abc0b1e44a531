/*
 * Reuses LoginActivity's layout, fields and answer methods, and replaces only the button's action.
 * createAccount posts the typed email and password with createAccount set to true, stores the
 * returned token, and then follows the same success or account-change path as a login.
 */
package com.tellalio.android.instantfitness.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellalio.android.instantfitness.common.api.AZHCIApi;
import com.tellalio.android.instantfitness.common.api.AZHCIApiResponse;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen without Facebook, whose button asks the "token" endpoint to create the account
 * first. The new user is then stored as a login stores it.
 */
public class NewAccountActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("New Account");

		// super.onCreate has already wired both buttons; hiding the Facebook button and setting a
		// new listener on login_button replaces the engine login.
		findViewById(R.id.login_facebook).setVisibility(View.GONE);
		Button create = (Button) findViewById(R.id.login_button);
		create.setText("Create Account");
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createAccount();
			}
		});
	}

	void createAccount() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "password");
		params.put("email", email.getText().toString());
		params.put("password", password.getText().toString());
		params.put("createAccount", "true");

		AZHCIApi.asyncJsonCall("token", "POST", params, new AZHCIApi.IProtocolAZHCIApi() {
			@Override
			public void onSuccess(AZHCIApiResponse resp) {
				try {
					// A missing user_id or access_token throws here, before anything is stored,
					// and ends in the error dialog.
					String userId = resp.json.getString("user_id");
					AZUser.setToken(resp.json.getString("access_token"), NewAccountActivity.this);
					AZUser.setSocialNetworkLogin(false, NewAccountActivity.this);
					// As at login, a device that holds another user's records asks first.
					if (Long.parseLong(AZUser.getUserID(NewAccountActivity.this)) == -1) {
						// Reached when the stored id parses to -1. Any other number asks through
						// login_onClientIdChange, and text that is not a number throws into the
						// catch.
						login_onSuccess("Account created.", userId);
					} else {
						login_onClientIdChange(userId);
					}
				} catch (Exception e) {
					login_onError("New Account Failed:" + e.getMessage());
				}
			}

			@Override
			public void onError(Exception error) {
				login_onError("New Account Failed:" + error.getMessage());
			}
		}, this);
	}
}
