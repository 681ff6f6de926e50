/*
 * Payment callback; both outcomes echo back the id of the order being paid.
 */
package com.seltedor.simplesdk;

public interface PayListener {
	public void onSuccess(String orderId);

	public void onFail(String orderId, String msg);
}
