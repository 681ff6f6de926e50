package com.galranex.sdk;

/**
 * Result of one voice SDK operation: onSuccess gets its value, onFail a reason.
 */
public interface ResultListener {
	/**
	 * SpeexRecorder calls these from its thread. onFail can follow onSuccess.
	 */
	public void onSuccess(String result);

	public void onFail(String result);
}
