// Stand-in for the WeChat SDK's image message object.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public String imageUrl;
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
