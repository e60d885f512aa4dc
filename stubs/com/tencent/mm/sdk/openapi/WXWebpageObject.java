// Stand-in for the WeChat SDK's webpage message object.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
