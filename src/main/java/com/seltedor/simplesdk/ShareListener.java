/*
 * Share callback that reports a result string on success or a message on failure.
 */
package com.seltedor.simplesdk;

public interface ShareListener {
  public void onSuccess(String Data);
  public void onFail(String msg);
}
