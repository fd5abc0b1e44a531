package com.tellalio.android.instantfitness.sync;

/**
 * Login callbacks. Success delivers the remote id and session token.
 */
public interface IProtocolLogin
{
	public void login_onSuccess(String remoteId, String sessionToken);
	public void login_onClientIdChange(String clientId);
	public void login_onError(String message);	
}
