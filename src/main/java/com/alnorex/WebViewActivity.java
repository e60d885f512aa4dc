/*
 * Shows an OAuth login page in a WebView and reports the result to a Unity game object. onCreate
 * reads the "platformtype" index and "url" extras, finds the layout and views by resource name,
 * shows the platform's display name and loads the URL. CustomWebViewClient checks each page start
 * for "code=", then "access_token", then, for Twitter and LinkedIn only, "oauth_verifier". On a
 * match it sends the URL tail to the platform's object as "AuthCallback" and finishes. Pressing
 * Back sends "UserCancel" the same way.
 */
package com.alnorex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class WebViewActivity extends Activity {

	String oauthUrl;
	
	public enum PlatformType
	{
		PLATFORM_SINAWEIBO,
		PLATFORM_TENCENTWEIBO,
		PLATFORM_RENREN,
		PLATFORM_KAIXIN,
		PLATFORM_DOUBAN,
		PLATFORM_WEIXIN,
		PLATFORM_FACEBOOK,
		PLATFORM_TWITTER,
		PLATFORM_LINKEDIN,
		PLATFORM_FOURSQUARE,
		PLATFORM_GOOGLEPLUS,
		PLATFORM_QZONE
	}
	
	/**
	 * Indexed by PlatformType ordinal, so this array must keep the enum's order and length; e.g.
	 * PLATFORM_WEIXIN, ordinal 5, maps to "Weixin".
	 */
	String[] platformGameObejcts = {"SinaWeibo","TencentWeibo","Renren","Kaixin","Douban",
			"Weixin","Facebook","Twitter","Linkedin","Foursquare","GooglePlus", "QZone"};
	
	/**
	 * Display names for the title view, in the same ordinal order as the game object names.
	 */
	String[] platformNames = {"新浪微博","腾讯微博","人人网","开心网","豆瓣",
			"微信","Facebook","Twitter","Linkedin","Foursquare","GooglePlus", "QQ空间"};
	
	PlatformType platformType;
	
	public class CustomWebViewClient extends WebViewClient
	{
		/**
		 * The message is the URL from the marker to its end; e.g. "...?code=abc&state=x" sends
		 * "code=abc&state=x".
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			int codeIndex = url.indexOf("code=");
			if (codeIndex >= 0) {
				
				String code = url.substring(codeIndex);
				
				UnityPlayer.UnitySendMessage(WebViewActivity.this.platformGameObejcts[WebViewActivity.this.platformType.ordinal()], "AuthCallback",code);
				
				finish();
				
				super.onPageStarted(view, url, favicon);
			}
			else 
			{
				int token_index = url.indexOf("access_token");
				if (token_index >= 0) {
					
					String token = url.substring(token_index);
					
					UnityPlayer.UnitySendMessage(WebViewActivity.this.platformGameObejcts[WebViewActivity.this.platformType.ordinal()], "AuthCallback",token);
					
					finish();
					
					super.onPageStarted(view, url, favicon);
				}
				else
				{
					// The verifier only triggers this branch; the text sent starts at
					// "oauth_token".
					if (url.indexOf("oauth_verifier") >= 0 &&
							(WebViewActivity.this.platformType == PlatformType.PLATFORM_TWITTER ||
							WebViewActivity.this.platformType == PlatformType.PLATFORM_LINKEDIN)) {
						
						
						String token = url.substring(url.indexOf("oauth_token"));
						
						UnityPlayer.UnitySendMessage(WebViewActivity.this.platformGameObejcts[WebViewActivity.this.platformType.ordinal()], "AuthCallback",token);
						
						finish();
						
						super.onPageStarted(view, url, favicon);
					}else
						super.onPageStarted(view, url, favicon);
				}
			}
		}
	}
	
	
	private WebView mWebView;
	private TextView mTextView;

	/**
	 * Looks up resource ids by name in the app's own package instead of using R constants. It
	 * returns 0 when no resource has that name.
	 */
	private int getField(String name, String def_type)
	{
		int id = getResources().getIdentifier(name, def_type, this.getPackageName());
		Log.d("", "id:"+id);
		return id;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int layoutId = getField("activity_main","layout");
        int webViewId = getField("webView","id");
        int textViewId = getField("textView1","id");

        setContentView(layoutId);
        
        
   
        mWebView = (WebView)findViewById(webViewId);
        
    	mTextView = (TextView)findViewById(textViewId);
    	
        mWebView.getSettings().setSavePassword(false);
        
        // Defaults to 0, which is PLATFORM_SINAWEIBO, when the extra is absent.
        int type = getIntent().getIntExtra("platformtype", 0);
		
		   
		this.platformType = PlatformType.values()[type];
		
		mTextView.setText(platformNames[this.platformType.ordinal()]);
        
		oauthUrl = getIntent().getStringExtra("url");
		
		mWebView.loadUrl(oauthUrl);

        // Enables JavaScript for the login page and installs the client that watches for the
        // redirect.
        mWebView.getSettings().setJavaScriptEnabled(true); 
        mWebView.setWebViewClient(new CustomWebViewClient());

    }

    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Drops view references after the activity is torn down.
		mWebView = null;
		
		mTextView = null;
		
		
		
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Check if the key event was the Back button; report the cancelled authorization
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	
	    	UnityPlayer.UnitySendMessage(platformGameObejcts[this.platformType.ordinal()], "AuthCallback","UserCancel");
	    }
	    // Pass the key event on to the default system behavior
	    return super.onKeyDown(keyCode, event);
	}
}
