/*
 * Holds the WeChat access token, openid and refresh token, with their expiry times in epoch
 * seconds.
 */
package com.seltedor.simplesdk.wechat;

public class LoginCache {
	
	public String token;
	public String openid;
	public long expiresTime;
	
	public String refreshToken;
	public long rtExpiresTime;
	
	@Override
	public String toString() {
		StringBuilder strBudiler = new StringBuilder();
		strBudiler.append("token=").append(token).append(",openid=").append(openid);
		return strBudiler.toString();
	}
}
