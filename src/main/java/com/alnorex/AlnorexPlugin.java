/*
 * Bridges a Unity game to Android login and WeChat sharing. A lazily created singleton uses
 * reflection to find the UnityPlayer class, read its current activity and call UnitySendMessage;
 * when these are absent it falls back to the _activity field or to a log line. RegisterWeixinApi
 * must run before ShareToWechat or ShareToWechatWithText, because both send through the wxApi it
 * creates. Sharing builds a WeChat media message for the chosen type (text, image, music, video or
 * webpage) and sends it with a timestamped transaction id. Logout clears WebView cookies, and
 * StartWebView opens WebViewActivity with a platform index and a URL.
 */
package com.alnorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlnorexPlugin {
	private static final String TAG = "AlnorexPlugin";

	/**
	 * Side length in pixels of the square thumbnail made for local images. Both dimensions are set
	 * to it, so the aspect ratio is not kept.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI wxApi; // weixin sdk API instance

	public enum WechatMessageType {
		WXMESSAGE_TYPE_TEXT, WXMESSAGE_TYPE_IMG, WXMESSAGE_TYPE_MUSIC, WXMESSAGE_TYPE_VIDEO, WXMESSAGE_TYPE_WEBPAGE
	}

	/**
	 * Shared plugin, created on the first call to instance() and reused after that.
	 */
	private static AlnorexPlugin _instance;
	private Class _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	public Activity _activity; // the default activity that will be
								// returned if the UnityPlayer currentActivity
								// field cannot be read

	public AlnorexPlugin() {
		// configure field/method handles
		try {
			// Each lookup depends on the one before it. If the class is missing, all three handles
			// stay null, and getActivity and UnitySendMessage then use their fallbacks.
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class,
					String.class);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
	}

	public static AlnorexPlugin instance() {
		if (_instance == null)
			_instance = new AlnorexPlugin();
		return _instance;
	}

	/**
	 * platformType is not read. Every cookie in the WebView cookie store is removed, which ends
	 * any web login session, and a failure is only logged.
	 */
	public void Logout(int platformType) {
		try {
			// Creates the sync manager with the current activity before the cookie manager is
			// used, which older Android WebView versions require.
			CookieSyncManager.createInstance(this.getActivity());
			CookieManager cookieManager = CookieManager.getInstance();

			cookieManager.removeAllCookie();
		} catch (Exception e) {
			Log.d("Error", "Clear cookie failed");
		}
	}

	/**
	 * Sets wxApi, which every share method sends through, so it must be called first with the app
	 * id registered for WeChat.
	 */
	public void RegisterWeixinApi(String appId) {
		wxApi = WXAPIFactory.createWXAPI(getActivity(), appId);
		wxApi.registerApp(appId);
		Log.d("test", "RegisterWeixinApi");
	}

	/**
	 * messageType is the ordinal of WechatMessageType: 0 text, 1 image, 2 music, 3 video, 4
	 * webpage. content is not read, and scene is passed unchanged into the request.
	 */
	public void ShareToWechat(int messageType, String title, String description, String content, String url, int scene) {
		String transaction = "";

		WXMediaMessage msg = null;
		SendMessageToWX.Req req = null;
		// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException here, before anything is
		// sent.
		WechatMessageType wechatMsgType = WechatMessageType.values()[messageType];
		if (wechatMsgType == WechatMessageType.WXMESSAGE_TYPE_TEXT) {
			// A null or empty description ends the call without sending anything.
			if (description == null || description.length() == 0) {
				return;
			}
			WXTextObject textObject = new WXTextObject();
			textObject.text = description;
			msg = new WXMediaMessage();
			msg.mediaObject = textObject;
			msg.description = description;
			req = new SendMessageToWX.Req();
			transaction = buildTransaction("text");
			req.transaction = transaction;
		} else if (wechatMsgType == WechatMessageType.WXMESSAGE_TYPE_IMG) {
			WXImageObject imgObj;
			// Any url starting with "http", including "https", is sent as a remote image with no
			// thumbnail. Any other value is treated as a local file path.
			if (url.startsWith("http")) // image is a url
			{
				imgObj = new WXImageObject();
				imgObj.imageUrl = url;
				msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
			} else {
				File fileTest = new File(url); // check that the local file exists
				// A missing local file ends the call silently.
				if (fileTest.exists() == false) {
					return; // no file
				}
				msg = new WXMediaMessage();
				Bitmap bmp = BitmapFactory.decodeFile(url);
				// createScaledBitmap can return the same object when the size already matches. The
				// original is recycled only when a new bitmap was made, since recycling the shared
				// one would free the thumbnail before it is encoded.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				// Passing true frees the thumbnail once its PNG bytes are taken.
				msg.thumbData = bmpToByteArray(thumbBmp, true);
				imgObj = new WXImageObject();
				// Only the thumbnail is embedded as bytes; the full image is sent by its file
				// path.
				imgObj.setImagePath(url);
				msg.mediaObject = imgObj;
			}
			req = new SendMessageToWX.Req();
			transaction = buildTransaction("image");
			req.transaction = transaction;
		} else if (wechatMsgType == WechatMessageType.WXMESSAGE_TYPE_MUSIC) {
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = url;
			msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = title;
			msg.description = description;
			req = new SendMessageToWX.Req();
			transaction = buildTransaction("music");
			req.transaction = transaction;
		} else if (wechatMsgType == WechatMessageType.WXMESSAGE_TYPE_VIDEO) {
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = url;
			// The media object is set through the constructor here rather than by assigning
			// mediaObject.
			msg = new WXMediaMessage(video);
			msg.title = title;
			msg.description = description;
			req = new SendMessageToWX.Req();
			transaction = buildTransaction("video");
			req.transaction = transaction;
		} else if (wechatMsgType == WechatMessageType.WXMESSAGE_TYPE_WEBPAGE) {
			WXWebpageObject webPageObj = new WXWebpageObject();
			webPageObj.webpageUrl = url;

			msg = new WXMediaMessage(webPageObj);
			msg.title = title;
			msg.description = description;
			req = new SendMessageToWX.Req();
			transaction = buildTransaction("webpage");
			req.transaction = transaction;
		}

		// These fields are shared by every branch, so they are set once after the type-specific
		// setup.
		req.message = msg;
		req.scene = scene;

		wxApi.sendReq(req);
	}

	public void ShareToWechat2(String title, String description, String content, int scene) {
		ShareToWechatWithText(title, description, content, scene);
	}

	/**
	 * Sends a webpage share that uses content as the URL. The transaction is the bare millisecond
	 * timestamp, with no type prefix.
	 */
	public void ShareToWechatWithText(String title, String description, String content, int scene) {
		Log.d("test", "Begin ShareToWechatWithText");
		// initialize a webpage object
		WXWebpageObject webPageObj = new WXWebpageObject();
		Log.d("test", "create WXWebpageObject()");
		webPageObj.webpageUrl = content;
		WXMediaMessage msg = new WXMediaMessage(webPageObj);
		msg.title = title;
		msg.description = description;
		// create share req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		// send share
		wxApi.sendReq(req);
	}

	/**
	 * The extras "platformtype" (the PlatformType ordinal) and "url" are read by
	 * WebViewActivity.onCreate. The activity is started from the current Unity activity.
	 */
	public void StartWebView(int platformType, String url) {
		Intent intent = new Intent(this.getActivity(), WebViewActivity.class);
		intent.putExtra("platformtype", platformType);
		intent.putExtra("url", url);

		this.getActivity().startActivity(intent);
	}

	/**
	 * Calls Unity's static UnitySendMessage by reflection, so the receiver is null. If the
	 * constructor could not find the method, the message is only logged.
	 */
	public void UnitySendMessage(String gameObject, String methodName, String message) {
		if (_unitySendMessageMethod != null) {
			try {
				_unitySendMessageMethod.invoke(null, gameObject, methodName, message);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
		} else {
			Log.i(TAG, "UnitySendMessage: " + gameObject + ", " + methodName + ", " + message);
		}
	}

	/**
	 * Reads the static currentActivity on each call, so it returns whatever activity Unity holds
	 * now. On a read error or a missing field it returns _activity.
	 */
	public Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}
		return _activity;
	}

	/**
	 * A null type gives just the millisecond time; otherwise the type is prefixed, e.g. "image"
	 * followed by 1234567890123.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// After recycling, the caller must not draw or reuse the bitmap.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
