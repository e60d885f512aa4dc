/*
 * Runs, in order, the calls a Unity game makes: it registers with WeChat, shares a text and a web
 * page, then opens a sign-in page and fakes its callback. At the end it prints what reached the
 * game and WeChat.
 */
package com.alnorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Does the Unity game's part: mvn -B test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playTheGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;

		AlnorexPlugin plugin = AlnorexPlugin.instance();
		plugin.RegisterWeixinApi("wx-example-app");
		// ordinal() turns the enum into the int type code the plugin takes.
		plugin.ShareToWechat(AlnorexPlugin.WechatMessageType.WXMESSAGE_TYPE_TEXT.ordinal(), "", "I reached level 3",
				"", "", 0);
		plugin.ShareToWechat(AlnorexPlugin.WechatMessageType.WXMESSAGE_TYPE_WEBPAGE.ordinal(), "Play with me",
				"A game for two", "", "https://game.example/invite", 1);

		plugin.StartWebView(WebViewActivity.PlatformType.PLATFORM_SINAWEIBO.ordinal(), "https://login.example/oauth");
		// Robolectric records the started Intent but does not launch it, so the activity is built
		// from that Intent by hand.
		Intent asked = shadowOf(game).getNextStartedActivity();
		WebViewActivity signIn = Robolectric.buildActivity(WebViewActivity.class, asked).setup().get();
		WebView page = (WebView) signIn.findViewById(
				signIn.getResources().getIdentifier("webView", "id", signIn.getPackageName()));
		// Reports the callback address as loading, as the page would after sign-in.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://game.example/callback?code=4711", null);

		// The lists are not cleared here, so run this test alone, as the command above shows.
		for (String[] message : UnityPlayer.messages) {
			System.out.println("to the game: " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
		}
		System.out.println("WeChat app id: " + WXAPIFactory.registeredAppId);
		for (SendMessageToWX.Req req : WXAPIFactory.sentRequests) {
			System.out.println("to WeChat: " + req.message.mediaObject.getClass().getSimpleName() + " \""
					+ req.message.description + "\", transaction " + req.transaction + ", scene " + req.scene);
		}
	}
}
