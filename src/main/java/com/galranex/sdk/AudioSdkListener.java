/*
 * Listener interface: onSuccess receives a result string, onFail a reason.
 */
package com.galranex.sdk;

public interface AudioSdkListener {
	public void onSuccess(String res);

	public void onFail(String res);
}
