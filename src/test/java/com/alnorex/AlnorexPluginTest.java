/*
 * Exercises AlnorexPlugin under Robolectric and reads its effects from the static lists in
 * UnityPlayer and WXAPIFactory. setUp builds a fresh Activity, makes it
 * UnityPlayer.currentActivity, empties both lists and registers an app id, so each test reads its
 * results from index 0. The share helper calls ShareToWechat with scene 1 and takes out the one
 * request it expects. The tests cover type codes 0 (text) through 4 (web page), plus inputs that
 * must send nothing.
 */
package com.alnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlnorexPluginTest {
	/**
	 * Gives each test its own directory, removed afterwards, for the image files that sharesImages
	 * writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity game;
	private AlnorexPlugin plugin;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		// Both lists are static and outlive a test, so without these clears the index-0 reads
		// below would see entries from earlier tests.
		UnityPlayer.messages.clear();
		WXAPIFactory.sentRequests.clear();
		plugin = AlnorexPlugin.instance();
		// Registering here lets registersAndSharesText check registeredAppId without a call of its
		// own.
		plugin.RegisterWeixinApi("wx-app-id");
	}

	/**
	 * Fails unless exactly one request was sent and it carries scene 1. Removing that request
	 * leaves the list empty, so a later isEmpty check sees only newer sends.
	 */
	private SendMessageToWX.Req share(int type, String description, String url) {
		plugin.ShareToWechat(type, "Title", description, "content", url, 1);
		assertEquals(1, WXAPIFactory.sentRequests.size());
		SendMessageToWX.Req req = WXAPIFactory.sentRequests.remove(0);
		assertEquals(1, req.scene);
		return req;
	}

	@Test
	public void bridgesToUnity() {
		// getActivity hands back the Activity that setUp placed in UnityPlayer.currentActivity.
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

	@Test
	public void registersAndSharesText() {
		assertEquals("wx-app-id", WXAPIFactory.registeredAppId);
		SendMessageToWX.Req req = share(0, "hello", null);
		assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("hello", req.message.description);
		assertTrue(req.transaction.startsWith("text"));

		// An empty description with type 0 produces no request at all.
		plugin.ShareToWechat(0, "Title", "", "content", null, 1);
		assertTrue(WXAPIFactory.sentRequests.isEmpty());
	}

	/**
	 * Native graphics mode makes compress and decodeByteArray work on real pixels, which the
	 * thumbnail size checks need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharesImages() throws Exception {
		File png = folder.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 400 by 300 source still yields a 150 by 150 thumbnail, so the thumbnail comes out
		// square whatever the source's aspect ratio.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		SendMessageToWX.Req req = share(1, null, png.getPath());
		assertEquals(png.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
		assertTrue(req.transaction.startsWith("image"));
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());

		out = new FileOutputStream(png);
		Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		req = share(1, null, png.getPath());
		assertTrue(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length) != null);

		// A path to a file that does not exist sends nothing.
		plugin.ShareToWechat(1, "Title", null, "content", new File(folder.getRoot(), "missing.png").getPath(), 1);
		assertTrue(WXAPIFactory.sentRequests.isEmpty());

		// An http address goes into imageUrl rather than imagePath.
		req = share(1, null, "http://example.com/a.png");
		assertEquals("http://example.com/a.png", ((WXImageObject) req.message.mediaObject).imageUrl);
	}

	@Test
	public void sharesMusicVideoAndWebPages() {
		// Types 2 to 4 keep the title and description and put the url into the field of their own
		// object.
		SendMessageToWX.Req req = share(2, "song", "http://m");
		assertEquals("http://m", ((WXMusicObject) req.message.mediaObject).musicUrl);
		assertEquals("Title", req.message.title);
		assertEquals("song", req.message.description);
		assertTrue(req.transaction.startsWith("music"));

		req = share(3, "clip", "http://v");
		assertEquals("http://v", ((WXVideoObject) req.message.mediaObject).videoUrl);
		assertEquals("Title", req.message.title);
		assertEquals("clip", req.message.description);
		assertTrue(req.transaction.startsWith("video"));

		req = share(4, "page", "http://w");
		assertEquals("http://w", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Title", req.message.title);
		assertEquals("page", req.message.description);
		assertTrue(req.transaction.startsWith("webpage"));
	}

	@Test
	public void sharesContentAsWebPage() {
		// ShareToWechat2 takes no type code and builds a web-page message here, passing the scene,
		// 2, through unchanged.
		plugin.ShareToWechat2("Title", "about", "http://content", 2);
		SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(0);
		assertEquals("http://content", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Title", req.message.title);
		assertEquals("about", req.message.description);
		assertEquals(2, req.scene);
	}
}
