/*
 * Stand-in for the WeChat SDK (sign-in service, not served): a shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public String kind() {
		return "webpage " + webpageUrl;
	}
}
