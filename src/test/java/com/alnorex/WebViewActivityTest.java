/*
 * Checks WebViewActivity as the game reaches it: StartWebView is called on the plugin, and the
 * Intent it starts becomes a running activity. Page loads are simulated by calling onPageStarted
 * on the WebViewClient the activity set. Messages sent back to the game are read from
 * UnityPlayer.messages, which setUp empties, so each test's first message sits at index 0.
 */
package com.alnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		UnityPlayer.messages.clear();
	}

	// starts the sign-in as the game does and opens the activity that the plug-in asked for
	private WebViewActivity signIn(WebViewActivity.PlatformType platform, String url) {
		AlnorexPlugin.instance().StartWebView(platform.ordinal(), url);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// Fails if the plugin started any activity other than WebViewActivity.
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private WebView webView(Activity activity) {
		// Views are looked up by resource name in the com.alnorex package instead of through a
		// generated R class.
		return (WebView) activity.findViewById(activity.getResources().getIdentifier("webView", "id", "com.alnorex"));
	}

	private void pageStarts(WebViewActivity activity, String url) {
		WebView view = webView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Calling the client directly acts as if the WebView began loading url, which is where the
		// activity looks for a sign-in result.
		client.onPageStarted(view, url, null);
	}

	@Test
	public void showsPlatformAndLoadsUrl() {
		WebViewActivity activity = signIn(WebViewActivity.PlatformType.PLATFORM_FACEBOOK, "https://login.example/auth");
		TextView name = (TextView) activity.findViewById(
				activity.getResources().getIdentifier("textView1", "id", "com.alnorex"));
		assertEquals("Facebook", name.getText().toString());
		assertEquals("https://login.example/auth", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void codeAndAccessTokenReachTheGame() {
		WebViewActivity activity = signIn(WebViewActivity.PlatformType.PLATFORM_WEIXIN, "https://login.example");
		// Only the code parameter is passed on, so state=s is dropped and the game gets code=abc,
		// after which the activity finishes.
		pageStarts(activity, "https://cb.example/?state=s&code=abc");
		assertArrayEquals(new String[] { "Weixin", "AuthCallback", "code=abc" }, UnityPlayer.messages.get(0));
		assertTrue(activity.isFinishing());

		activity = signIn(WebViewActivity.PlatformType.PLATFORM_QZONE, "https://login.example");
		// With an access token, the whole fragment after # goes to the game, here
		// access_token=tok&expires=1.
		pageStarts(activity, "https://cb.example/#access_token=tok&expires=1");
		assertArrayEquals(new String[] { "QZone", "AuthCallback", "access_token=tok&expires=1" },
				UnityPlayer.messages.get(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oauthVerifierOnlyForTwitterAndLinkedin() {
		// The same oauth_verifier address is forwarded whole for Twitter and LinkedIn but ignored
		// for Facebook.
		String url = "https://cb.example/?oauth_token=t&oauth_verifier=v";
		WebViewActivity activity = signIn(WebViewActivity.PlatformType.PLATFORM_TWITTER, "https://login.example");
		pageStarts(activity, url);
		assertArrayEquals(new String[] { "Twitter", "AuthCallback", "oauth_token=t&oauth_verifier=v" },
				UnityPlayer.messages.get(0));
		assertTrue(activity.isFinishing());

		activity = signIn(WebViewActivity.PlatformType.PLATFORM_LINKEDIN, "https://login.example");
		pageStarts(activity, url);
		assertEquals("Linkedin", UnityPlayer.messages.get(1)[0]);

		activity = signIn(WebViewActivity.PlatformType.PLATFORM_FACEBOOK, "https://login.example");
		pageStarts(activity, url);
		// Facebook added no third message, and its activity stays open.
		assertEquals(2, UnityPlayer.messages.size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backCancelsSignIn() {
		WebViewActivity activity = signIn(WebViewActivity.PlatformType.PLATFORM_DOUBAN, "https://login.example");
		// Pressing back reports UserCancel to the game under the platform's name.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertArrayEquals(new String[] { "Douban", "AuthCallback", "UserCancel" }, UnityPlayer.messages.get(0));
	}
}
