/*
 * Receives the lifecycle of named requests. ProviderClient calls start first, then error when the
 * request fails, and finish last; KKPDataProvider's parse callbacks call success.
 */
package com.belnonex.sdk.common.net;

public interface ViewActionHandle {
	public void handleActionStart(String actionName , Object objects);
	public void handleActionFinish(String actionName , Object objects);
	public void handleActionSuccess(String actionName , Object objects);
	public void handleActionError(String actionName , Object objects);
}
