/*
 * Stand-in for the WeChat SDK (sign-in service, not served): the command types of its messages.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;
}
