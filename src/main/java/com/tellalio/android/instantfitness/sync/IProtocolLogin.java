package com.tellalio.android.instantfitness.sync;

/**
 * Login callbacks. Success delivers the status message and the user id.
 */
public interface IProtocolLogin
{
	public void login_onSuccess(String message, String userId);
	public void login_onClientIdChange(String clientId);
	public void login_onError(String message);	
}
