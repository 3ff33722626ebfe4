/*
 * Shows a web page for the signed-in player inside a full-screen WebView. onCreate sets up the
 * view and reads the ticket and servercode extras. It then posts the runnable to the WebView, so
 * the URL is built and loaded on the UI thread, where WebView calls must run. Without a ticket the
 * activity ends with RESULT_CANCELED. Otherwise it loads a URL made from Utils.baseURL, the stored
 * clientId and Token, and both extras, and HelloWebViewClient keeps followed links in the same
 * WebView.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.litesuits.common.assist.Network;

public class CSPageActivity extends Activity {

	private String TAG = "http";
	private WebView mWebView;
	private String ticket;
	private String servercode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(GameResource.getIdByName(getApplication(),"layout", "nuts_login" ));
		// The id is looked up by name with getIdentifier, which yields 0 when the name is absent,
		// so the nuts_login layout must define a view with id webView or mWebView is null here.
		mWebView = this.findViewById(getResources()
				.getIdentifier("webView", "id", getPackageName()));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Moves focus to the WebView on each progress change so inputs on the loaded page
				// can receive key events.
				view.requestFocus();
			}
		});
		
		Intent intent = getIntent();
		ticket = intent.getStringExtra("ticket");
		servercode = intent.getStringExtra("servercode");
		
		// post() queues the runnable on the UI thread instead of running it inside onCreate.
		mWebView.post(runnable);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");		
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (Network.isConnected(getApplicationContext())) {
				Message msg = new Message();
				Bundle data = new Bundle();
				// A missing or empty ticket ends the screen here; the Token and clientID extras
				// hold their own key names as values, not stored data.
				if(ticket == null || "".equalsIgnoreCase(ticket)){
					Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "login_at_first"));
					Intent intent = new Intent();
					intent.putExtra("Token", "Token");
					intent.putExtra("clientID", "clientID");
					setResult(RESULT_CANCELED, intent);
					finish();
					return;
				}
				String clientId = Utils.takeTicket(getApplicationContext(), "clientId");

				// Parts are joined without URL-encoding, and an unset servercode extra appears as
				// the text null in the query.
				String url = Utils.baseURL + "/SDK/csPage.do?" +  "clientID=" + clientId +
								 "&token=" + Utils.takeTicket(getApplicationContext(), "Token") +
								 "&ticket=" + ticket 
								 +  "&servercode=" + servercode ;
				
				try {
					// A wide viewport with an initial scale of 50 shows the page at half size.
					mWebView.getSettings().setUseWideViewPort(true); 
					mWebView.setInitialScale(50);
		            mWebView.loadUrl(url);
		            try{
		            	data.putString("value", "成功！");
		            }catch(Exception ex){
		            	data.putString("value", ex.getMessage().toString());	
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				msg.setData(data);
				// The message carries only a status string to handler.
				handler.sendMessage(msg);
			} else {
				Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String val = msg.getData().getString("value");
			
		}
	};

	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigated URL in this same WebView and returns true so no other app is
			// asked to open it.
			view.loadUrl(url);
			return true;
		}
	}
	
}
