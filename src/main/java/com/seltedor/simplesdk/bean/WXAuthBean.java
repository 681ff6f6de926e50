package com.seltedor.simplesdk.bean;

/**
 * 微信授权信息
 * 
 */
public class WXAuthBean {

	/**
	 * Filled by WeChatLogin from the oauth2 token reply; errcode and errmsg are set only when the
	 * reply carries an error.
	 */
	public String access_token; // 接口调用凭证
	public long expires_in; // access_token接口调用凭证超时时间，单位（秒）
	public String refresh_token; // 用户刷新access_token
	public String openid; // 授权用户唯一标识
	public String scope; // 用户授权的作用域，使用逗号（,）分隔

	public int errcode; // 错误ID
	public String errmsg; // 错误内容
}
