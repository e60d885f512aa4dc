// Stand-in for the WeChat SDK's factory: its API keeps the app id it is registered with and each request
// it is sent, in order, where the real one hands them to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static String registeredAppId;
	public static final List<SendMessageToWX.Req> sentRequests = new ArrayList<SendMessageToWX.Req>();

	/**
	 * Both calls always succeed here, while the SDK's can return false on failure.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
