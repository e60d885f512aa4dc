package com.alnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlnorexPluginTest {
	private Activity game;
	private AlnorexPlugin plugin;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		UnityPlayer.messages.clear();
		plugin = AlnorexPlugin.instance();
	}

	@Test
	public void bridgesToUnity() {
		assertSame(game, plugin.getActivity());
		plugin.UnitySendMessage("Weixin", "AuthCallback", "code=1");
		assertArrayEquals(new String[] { "Weixin", "AuthCallback", "code=1" }, UnityPlayer.messages.get(0));
	}

	@Test
	public void logoutRemovesCookies() {
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("https://example.com", "session=1");
		plugin.Logout(0);
		assertNull(cookies.getCookie("https://example.com"));
	}
}
