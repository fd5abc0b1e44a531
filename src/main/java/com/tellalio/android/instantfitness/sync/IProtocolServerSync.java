/*
 * Callbacks for a server sync run: success with an updated item count, progress, or error.
 */
package com.tellalio.android.instantfitness.sync;

public interface IProtocolServerSync {
	public void serverSync_onSuccess(String message, int numUpdatedItems);
	public void serverSync_onUpdate(Integer progress, String message);
	public void serverSync_onError(String message);
}
