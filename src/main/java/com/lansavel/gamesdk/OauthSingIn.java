/*
 * Signs in with an external id and source passed as intent extras, and shows no layout of its own.
 * onCreate starts a worker thread that calls the backend oauth endpoint with the stored clientId
 * and Token. The reply is Base64-decoded, then URL-decoded and parsed as JSON. A non-empty userid
 * stores the returned ticket and an id@source account name, then finishes with RESULT_OK. Every
 * other path finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.litesuits.common.assist.Network;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthSingIn extends Activity {

	private String TAG = "http";
	private String oauthId;
	private String oauthSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		oauthId = intent.getStringExtra("oauthId");
		oauthSource = intent.getStringExtra("oauthSource");
		
		// Network I/O runs off the main thread; setResult and finish are then called from this
		// worker thread.
		new Thread(runnable).start();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");		
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (Network.isConnected(getApplicationContext())) {
				String clientId = Utils.takeTicket(getApplicationContext(), "clientId");
				String Token = Utils.takeTicket(getApplicationContext(), "Token");
				Message msg = new Message();
				Bundle data = new Bundle();

				
				String url = Utils.baseURL + "/SDK/oauth.do?" +  "clientID=" + clientId +
								 "&token=" + Token +
								 "&oauthSource=" + oauthSource 
								 + "&oauthId=" + oauthId;
				try {
					String strResult = Utils.readUrlByURLConnection(url);
					// The body is Base64-decoded first and the result is then URL-decoded as
					// UTF-8, so the reverse order would fail to parse.
					strResult = URLDecoder.decode(
							Utils.decryptBASE64(strResult), "utf-8");
					
					try {
						JSONObject jsonObj = new JSONObject(strResult);
						
						// getString throws JSONException when userid or ticket is missing, which
						// is handled below as a login failure.
						if (!"".equals(jsonObj.getString("userid"))) {
							System.out.println(oauthSource + "登陆成功！");	
							Intent intent = new Intent();
							intent.putExtra("ticket", jsonObj.getString("ticket"));
							
							//记录游客的返回信息
							Utils.storageTicket(getApplicationContext(), "ticket", jsonObj.getString("ticket"));
							// The account name joins id and source with "@". For example, oauthId
							// "123" and oauthSource "android" give "123@android".
							Utils.storageTicket(getApplicationContext(), "account", oauthId + "@" + oauthSource);
							
							setResult(RESULT_OK,intent);							
							finish();							
						}else{
							System.out.println(oauthSource + "游客登陆失败" );							
							finish();
						}
			            // This status is set after finish() has been called; finish() does not
			            // stop the thread, so the message below is still sent.
			            data.putString("value", "成功！");	
					} catch (JSONException ex) {
						Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "login_fail"));
			            data.putString("value", ex.getMessage().toString());	
						finish();
					}
				} catch (Exception e) {
					// Network, decoding or other failures only print the stack trace and close the
					// screen with no result.
					e.printStackTrace();
					finish();
				} 
				
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
				finish();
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
}
