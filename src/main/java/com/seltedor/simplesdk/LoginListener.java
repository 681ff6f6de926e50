/*
 * Login callback contract; on success the data map is keyed by the LoginDataKey names.
 */
package com.seltedor.simplesdk;

import java.util.Map;

public interface LoginListener {
    public interface LoginDataKey{
        public String WXOPENID = "wxopenid";
        public String WXTOKEN = "wxtoken";
    }
	  public void onSuccess(Map<String, String> data);
	    
	  public void onFail(String msg);
}
