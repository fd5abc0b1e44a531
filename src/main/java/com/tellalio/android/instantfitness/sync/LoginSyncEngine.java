/*
 * Signs a user in, either with email and password against the app's "token" endpoint or through a
 * Facebook SDK session whose access token is then exchanged for an app token. Both paths store the
 * returned server token through AZUser and compare the user id just obtained with the one stored
 * before. The outcome goes to the IProtocolLogin listener as success, a client id change or an
 * error, so setLoginListener must be called before any login starts. The Facebook path is split
 * across calls: loginInWithFacebook opens the session, the host activity must forward its result
 * to onActivityResult, and fb_Request then fetches the user and registers the token. The progress
 * dialog is shared by these steps and is cancelled when the Facebook path ends.
 */
package com.tellalio.android.instantfitness.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.common.api.AZHCIApi;
import com.tellalio.android.instantfitness.common.api.AZHCIApiResponse;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.internal.SessionTracker;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The context must be an Activity for the Facebook path, because it is cast to Activity there and
 * is also used to show the ProgressDialog.
 */
public class LoginSyncEngine extends DefaultHandler {
	protected Context context;
	protected IProtocolLogin onLoginListener;

	public LoginSyncEngine(Context c) {
		this.context = c;
	}

	/**
	 * Runs asynchronously: this returns at once, and the result reaches the listener from the api
	 * callback.
	 */
	public void login(String userName, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "password");
		params.put("email", userName);
		params.put("password", password);
		params.put("createAccount", "false");

		AZHCIApi.asyncJsonCall("token", "POST", params,
				new AZHCIApi.IProtocolAZHCIApi() {

					@Override
					public void onSuccess(AZHCIApiResponse resp) {
						Boolean gotToken = false;
						try {
							if (resp.json.has("access_token")
									&& resp.json.getString("access_token")
											.length() > 0) {
								gotToken = true;
								String token = resp.json
										.getString("access_token");
								AZUser.setToken(token, context);
								/** Store user id */
								userId = resp.json.getString("user_id");

								// The user id stored earlier is compared with the one just
								// returned, and -1 counts as no earlier account. With 42 stored, a
								// returned 42 reports success, while a returned 57 calls
								// login_onClientIdChange("57"). A non-numeric id throws here, and
								// the catch reports it because gotToken is already set.
								long pAccountId = Long.parseLong(AZUser
										.getUserID(context));
								long cAccountId = Long.parseLong(userId);

								AZUser.setSocialNetworkLogin(false, context);

								message = "Login Successful.";
								if (pAccountId == -1) {
									onLoginListener
											.login_onSuccess(message, userId);
								} else {
									if (pAccountId == cAccountId) {
										onLoginListener.login_onSuccess(
												message, userId);
									}

									else if (pAccountId != cAccountId) {
										onLoginListener
												.login_onClientIdChange(userId);
									}
								}
							}
						} catch (Exception e) {
							// With gotToken set the token came without a usable user id, which the
							// finally block does not report.
							if (gotToken) onLoginListener.login_onError("Login Failed:" + e.getMessage());
							return;
						} finally {
							// The finally block runs on every path, including the return in the
							// catch. It reports failure whenever gotToken was never set, which means
							// the response carried no non-empty access_token.
							if (!gotToken) {
								onLoginListener.login_onError("Login Failed:"
										+ resp.errorDetail);

							}
						}
					}

					@Override
					public void onError(Exception error) {
						onLoginListener.login_onError("Login Failed:"
								+ error.getMessage());
					}
				}, context);

	}

	public void setLoginListener(IProtocolLogin l) {
		onLoginListener = l;
	}

	

	Session mCurrentSession;
	String userId;
	String message;

	/**
	 * Any session the tracker holds open is closed first, so each call starts a fresh login
	 * instead of reusing it.
	 */
	public void loginInWithFacebook() {
		SessionTracker mSessionTracker = new SessionTracker(context, null);
		String applicationId = Utility.getMetadataApplicationId(context);

		mCurrentSession = mSessionTracker.getSession();
		if (mCurrentSession != null && mCurrentSession.getState().isOpened()) {
			mCurrentSession.close();
			mCurrentSession = null;
		}

		// The new session takes its application id from the manifest metadata and is made the
		// active session, which is the one onActivityResult later resumes.
		if (mCurrentSession == null || mCurrentSession.getState().isClosed()) {
			mSessionTracker.setSession(null);
			Session session = new Session.Builder(context).setApplicationId(
					applicationId).build();
			Session.setActiveSession(session);
			mCurrentSession = session;
		}

		Log.d("session in login", mCurrentSession + "");
		if (!mCurrentSession.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest((Activity) context);
			if (openRequest != null) {
				openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				openRequest.setPermissions(Arrays.asList("user_birthday",
						"email", "user_location", "user_events"));
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

				// A fresh session normally is not open yet, so openForRead starts the login screen
				// and the result comes back through onActivityResult. The me request below fires
				// here only if the session opened at once.
				mCurrentSession.openForRead(openRequest);

				if (mCurrentSession.isOpened()) {
					Request.executeMeRequestAsync(mCurrentSession, fb_Request);
				}
				ShowProgress("Login", "Logging In...");
			}
		} else {
			ShowProgress("Login", "Logging In...");
			Request.executeMeRequestAsync(mCurrentSession, fb_Request);

		}

	}

	/**
	 * The host activity must forward its result here. ShowProgress runs first, so mProgressDialog
	 * exists when the error branch cancels it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShowProgress("Login", "Logging In...");
		Session.getActiveSession().onActivityResult((Activity) context,
				requestCode, resultCode, data);
		if (mCurrentSession.isOpened()) {
			Request.executeMeRequestAsync(mCurrentSession, fb_Request);
		} else {
			mProgressDialog.cancel();

			onLoginListener.login_onError("Facebook Login Error");
		}

	}

	/**
	 * Fetches the Facebook user, saves the session's token and expiry in the app's private prefs,
	 * and then trades the token for a server token. A null user or a missing "username" throws,
	 * and the outer catch reports it.
	 */
	protected Request.GraphUserCallback fb_Request = new Request.GraphUserCallback() {
		@Override
		public void onCompleted(final GraphUser user, Response response) {
			try {
				final String fb_userID = user.getId();
				final String fb_userName = user.asMap().get("username")
						.toString();

				SharedPreferences prefs = context.getSharedPreferences(context
						.getResources().getString(R.string.PREFS_NAME),
						Context.MODE_PRIVATE);
				/** Saving facebook access token in local prefs */
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("FBAccessTokenKey",
						mCurrentSession.getAccessToken());
				editor.putLong("FBExpirationDateKey", mCurrentSession
						.getExpirationDate().getTime());
				editor.commit();

				Log.e("myConsultant",
						new StringBuilder(String.valueOf(user.getId())).append(" ")
								.append(user.getName()).append(" ")
								.append(user.getInnerJSONObject()).append("   ")
								.append(user.asMap().get("email")).toString());

				/** Sending access token to server to register for a token */
				JSONObject fbtoken = new JSONObject();
				fbtoken.put("token", mCurrentSession.getAccessToken());

				Map<String, Object> params = new HashMap<String, Object>();
				// The Facebook token goes as a nested JSON object under "facebook", together with
				// grant_type client_credentials.
				params.put("facebook", fbtoken);

				params.put("grant_type", "client_credentials");

				AZHCIApi.asyncJsonCall("token", "GET", params,
						new AZHCIApi.IProtocolAZHCIApi() {

							@Override
							public void onSuccess(AZHCIApiResponse resp) {
								try {
									/** Store server token */
									String token = resp.json
											.getString("access_token");
									AZUser.setToken(token, context);
									/** Store user name in global prefs */
									AZUser.setUserName(fb_userName, context);
									// Here the Facebook user id, not a server id, becomes userId
									// and is compared with the stored id in the same way as the
									// password path.
									userId = fb_userID;

									long pAccountId = Long.parseLong(AZUser
											.getUserID(context));
									long cAccountId = Long.parseLong(userId);

									AZUser.setSocialNetworkLogin(true, context);

									message = "Login Successful.";
									if (pAccountId == -1) {
										onLoginListener.login_onSuccess(
												message, userId);
									} else {
										if (pAccountId == cAccountId) {

											onLoginListener.login_onSuccess(
													message, userId);

										}

										else if (pAccountId != cAccountId) {

											onLoginListener
													.login_onClientIdChange(userId);
										}
									}
									// The dialog is cancelled on every outcome of the exchange,
									// including both error branches.
									mProgressDialog.cancel();
								} catch (Exception e) {
									onLoginListener
											.login_onError("Error registering facebook token:"
													+ e.getMessage());
									mProgressDialog.cancel();
								}

							}

							@Override
							public void onError(Exception error) {

								onLoginListener
										.login_onError("Error registering facebook token:"
												+ error.getMessage());
								mProgressDialog.cancel();
							}
						}, context);
			} catch (Exception e) {

				onLoginListener.login_onError("Error registering facebook token:"
						+ e.getMessage());
				mProgressDialog.cancel();
			}
		}
	};

	ProgressDialog mProgressDialog;

	/**
	 * The first call creates a non-cancellable indeterminate dialog with fixed text. Later calls
	 * reuse it and set the title and message passed in.
	 */
	void ShowProgress(String title, String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(context, "Login",
					"Logging In...", true, false);
		} else {
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(msg);
		}
	}
}
