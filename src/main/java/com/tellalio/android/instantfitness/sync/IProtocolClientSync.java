/*
 * Callbacks for a client upload run: success or error messages, plus progress updates.
 */
package com.tellalio.android.instantfitness.sync;

public interface IProtocolClientSync {
	public void clientSync_onSuccess(String message);
	public void clientSync_onUpdate(Integer progress, String message);
	public void clientSync_onError(String message);
}
