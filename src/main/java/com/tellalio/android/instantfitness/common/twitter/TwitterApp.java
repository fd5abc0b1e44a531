/*
 * Work runs on background threads and the UI thread in turn. authorize fetches the request token
 * off the UI thread, showSignIn opens the page on it, the WebViewClient catches the callback
 * redirect, and getAccessToken trades the verifier off the UI thread again. requestToken carries
 * state from the first step to the last, and every outcome ends in answer, which posts to the
 * listener. The constructor restores a saved access token, so a signed-in user can post without
 * signing in again.
 */
package com.tellalio.android.instantfitness.common.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in and posting through twitter4j. authorize() fetches a request token, shows
 * Twitter's sign-in page in a dialog and, when the page returns to CALLBACK_URL, trades the
 * verifier for an access token that is kept in preferences. The listener is called on the UI
 * thread.
 */
public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);
		void onError(String value);
	}

	/**
	 * The sign-in page returns here when it ends; the address is never loaded, only recognised by
	 * shouldOverrideUrlLoading.
	 */
	static final String CALLBACK_URL = "instantfitness-twitter://callback";
	private static final String PREFS = "TwitterApp";

	private final Activity activity;
	private final Twitter twitter;
	private final SharedPreferences prefs;
	private TwDialogListener listener;
	/**
	 * Set by authorize's thread and read by getAccessToken's, so getAccessToken needs a completed
	 * authorize first.
	 */
	private RequestToken requestToken;

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
		this.activity = activity;
		this.twitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(secretKey).build()).getInstance();
		this.prefs = activity.getSharedPreferences(PREFS, 0);
		if (hasAccessToken()) {
			twitter.setOAuthAccessToken(new AccessToken(prefs.getString("token", ""), prefs.getString("secret", "")));
		}
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		// True once a token has been stored; getAccessToken writes token, secret and name together
		// in one commit.
		return prefs.getString("token", null) != null;
	}

	public String getUsername() {
		return prefs.getString("user_name", "");
	}

	/**
	 * Blocking: call it off the UI thread. Throws when the post fails.
	 */
	public void updateStatus(String status) throws TwitterException {
		twitter.updateStatus(status);
	}

	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = requestToken.getAuthorizationURL();
					// The dialog and WebView must be built on the UI thread, so the code hops back
					// to it.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showSignIn(url);
						}
					});
				} catch (Exception e) {
					answer(false, e.getMessage());
				}
			}
		}.start();
	}

	private void showSignIn(String url) {
		final Dialog dialog = new Dialog(activity);
		WebView web = new WebView(activity);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				// A callback without oauth_verifier means nothing was granted, and it is reported
				// as the error denied.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					answer(false, "denied");
				} else {
					getAccessToken(verifier);
				}
				return true;
			}
		});
		web.loadUrl(url);
		dialog.setTitle("Twitter");
		dialog.setContentView(web);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
					// commit blocks until the values are written and finishes before answer, so
					// hasAccessToken is already true when onComplete runs.
					prefs.edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret())
							.putString("user_name", token.getScreenName()).commit();
					answer(true, token.getScreenName());
				} catch (Exception e) {
					answer(false, e.getMessage());
				}
			}
		}.start();
	}

	private void answer(final boolean ok, final String value) {
		// Both outcomes reach the listener on the UI thread; a listener must be set before
		// authorize.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (ok) {
					listener.onComplete(value);
				} else {
					listener.onError(value);
				}
			}
		});
	}
}
