/*
 * Stores the signed-in account in the app's private SharedPreferences file named by
 * R.string.PREFS_NAME: user id, user name, API token and two flags. Each getter opens the
 * preferences afresh and falls back to a default when the key is missing ("-1", an empty string or
 * false). Each setter commits synchronously, so the next read sees the new value, including the
 * token AZHCIApi attaches to every request. isLoggedIn depends on the token alone.
 */
package com.tellalio.android.instantfitness.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tellalio.android.instantfitness.R;
import com.facebook.Session;

public class AZUser {
	/**
	 * Keys cleared by logout for social-network logins; nothing in this class writes them.
	 */
	private static final String FB_ACCESS_TOKEN="FBAccessTokenKey";
	private static final String FB_ACCESS_EXPIRY="FBExpirationDateKey";

	public static String getUserID(Context c) {
		return c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0)
			 .getString("account.userid", "-1");
	}
	public static void setUserID(String userID, Context c) {
		 SharedPreferences prefs = c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0);
		 Editor editor = prefs.edit();
		 editor.putString("account.userid", userID);
		 editor.commit();
	}

	public static String getUserName(Context c) {
		return c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0)
			 .getString("account.username", "");
    }
    public static void setUserName(String userName, Context c) {
		 SharedPreferences prefs = c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0);
		 Editor editor = prefs.edit();
		 editor.putString("account.username", userName);
		 editor.commit();
    }
	public static String getToken(Context c) {
		return c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0)
			 .getString("account.token", "");
	}
	public static void setToken(String token, Context c) {
		 SharedPreferences prefs = c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0);
		 Editor editor = prefs.edit();
		 editor.putString("account.token", token);
		 editor.commit();
	}
	public static Boolean isSocialNetworkLogin(Context c) {
		return c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0)
			 .getBoolean("account.socialnetwork", false);
	}
	public static void setSocialNetworkLogin(Boolean value, Context c) {
		 SharedPreferences prefs = c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0);
		 Editor editor = prefs.edit();
		 editor.putBoolean("account.socialnetwork", value);
		 editor.commit();		
	}
	public static Boolean autoSync(Context c) {
		return c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0)
			 .getBoolean("account.autosync", false);
	}
	public static void setAutoSync(Boolean value, Context c) {
		 SharedPreferences prefs = c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0);
		 Editor editor = prefs.edit();
		 editor.putBoolean("account.autosync", value);
		 editor.commit();				
	}
	/**
	 * True for any non-empty stored token; the user id and name are not consulted.
	 */
	public static Boolean isLoggedIn(Context c) {
		return (getToken(c).length() > 0)?Boolean.valueOf(true):Boolean.valueOf(false);	
	}
	/**
	 * For social logins it first removes the stored Facebook keys and closes the active Facebook
	 * Session, clearing its cached token. Then, for every login, it empties the token and user
	 * name, which makes isLoggedIn false. The user id, the social flag and the autosync setting
	 * keep their values.
	 */
	public static void logout(Context c) {
		 if (isSocialNetworkLogin(c)) {
				SharedPreferences mPrefs = c.getSharedPreferences(c.getResources().getString(R.string.PREFS_NAME), 0);
		        Editor editor = mPrefs.edit();
		        editor.remove(FB_ACCESS_TOKEN);
		        editor.remove(FB_ACCESS_EXPIRY);
				editor.commit();		
						
		        Session s = Session.getActiveSession();
		        if (s != null) {
		        	s.closeAndClearTokenInformation();
		        }
		 }
		 setToken("", c);
		 setUserName("", c);	
	}
}
