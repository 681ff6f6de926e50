/*
 * Stand-in for the WeChat SDK (sign-in service, not served): the message that is shared.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
	public interface IMediaObject {
		/** What WeChat shows the message as. */
		String kind();
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
