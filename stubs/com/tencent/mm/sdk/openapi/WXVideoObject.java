// Stand-in for the WeChat SDK's video message object.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject {
	public String videoUrl;
}
