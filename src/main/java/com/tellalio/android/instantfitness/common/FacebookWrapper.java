/*
 * share keeps the post parameters in pending, then takes one of three paths: it posts at once,
 * asks the open session for publish permission, or opens a new session. On the last two paths
 * statusCallback posts once the session reports the permission, or reports failure. The hosting
 * activity must pass its results to onActivityResult, because the sign-in and permission screens
 * answer there. setContext and setOnPostListener must be called before share.
 */
package com.tellalio.android.instantfitness.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

/**
 * Posts a link to the user's Facebook feed through the Facebook SDK. When no session is open with
 * publish permission, it first opens one (the SDK's sign-in), and posts once that succeeds. The
 * listener is called on the UI thread.
 */
public class FacebookWrapper {

	public interface IFacbookPostListener {
		void onPostSuccess(String postID);
		void onPostError(String error);
	}

	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private Activity context;
	private IFacbookPostListener listener;
	/**
	 * Parameters of the one post waiting for a session; null when nothing waits, and then
	 * statusCallback ignores session changes.
	 */
	private Bundle pending;

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setOnPostListener(IFacbookPostListener listener) {
		this.listener = listener;
	}

	/**
	 * Posts the Bundle's name, caption, description, link and picture to me/feed.
	 */
	public void share(Bundle params) {
		pending = params;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			if (session.getPermissions().containsAll(PERMISSIONS)) {
				post(session);
			} else {
				session.addCallback(statusCallback);
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(context, PERMISSIONS));
			}
			return;
		}
		// The application id comes from the manifest's com.facebook.sdk.ApplicationId.
		session = new Session.Builder(context).build();
		// Made the active session, so onActivityResult finds it when the sign-in result comes
		// back.
		Session.setActiveSession(session);
		session.openForPublish(new Session.OpenRequest(context).setPermissions(PERMISSIONS).setCallback(statusCallback));
	}

	/**
	 * Hands the sign-in activity's result to the session, which then calls statusCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(context, requestCode, resultCode, data);
		}
	}

	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (pending == null) {
				return;
			}
			if (state.isOpened() && session.getPermissions().containsAll(PERMISSIONS)) {
				// Removing the callback keeps later state changes of this session from posting or
				// reporting again.
				session.removeCallback(this);
				post(session);
			} else if (state.isClosed() || exception != null) {
				session.removeCallback(this);
				pending = null;
				// A closed session or an error ends the share; the message is the exception's, or
				// the state's name when there is no exception.
				listener.onPostError(exception != null ? exception.getMessage() : state.toString());
			}
		}
	};

	private void post(Session session) {
		Bundle params = pending;
		// pending is cleared before the request starts, so a second callback before completion
		// finds nothing to post.
		pending = null;
		new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null || response.getGraphObject() == null) {
					listener.onPostError(error != null ? error.getErrorMessage() : "no response");
				} else {
					// The graph object's id property is the new post's id; String.valueOf turns a
					// missing one into the text null.
					listener.onPostSuccess(String.valueOf(response.getGraphObject().getProperty("id")));
				}
			}
		}).executeAsync();
	}
}
