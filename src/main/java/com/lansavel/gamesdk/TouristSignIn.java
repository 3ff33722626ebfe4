/*
 * Signs the device in as a guest, using its Settings.Secure ANDROID_ID as the oauth id. onCreate
 * stores that id and starts a background thread that calls the SDK oauth endpoint with the stored
 * clientId and Token. The reply is decoded into JSON. A non-empty userid stores the returned
 * ticket and an account name, then finishes with RESULT_OK and the ticket as an extra. Any other
 * outcome finishes the activity without setting a result.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.litesuits.common.assist.Network;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristSignIn extends Activity{
	private TouristSignIn thisActivity;
	private String oauthId;
	private String TAG = "http";
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
		}

	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// With no connection no request is made; the activity shows the no_networking string
			// and closes.
			if(Network.isConnected(getApplicationContext())){
				Message msg = new Message();
				Bundle data = new Bundle();

				String clientId=Utils.takeTicket(getApplicationContext(),
						"clientId");
				String oauthSource="android";
				// With baseURL B, clientId C, Token T and id X this builds
				// B/SDK/oauth.do?clientID=C&token=T&oauthSource=android&oauthId=X, with the parts
				// joined as they are and not URL-encoded.
				String url = Utils.baseURL
						+ "/SDK/oauth.do?clientID=" + clientId
						+ "&token="
						+ Utils.takeTicket(getApplicationContext(), "Token")
						+ "&oauthSource=" + oauthSource
						+ "&oauthId=" + oauthId;

				try {
					String strResult = Utils.readUrlByURLConnection(url);
					// The body is Base64 text whose decoded form is still URL-encoded UTF-8 JSON,
					// so both decodings run, in this order.
					strResult=URLDecoder.decode(Utils.decryptBASE64(strResult),
							"utf-8");
					try {
						JSONObject jsonObj = new JSONObject(strResult);
						// If userid is absent, getString throws JSONException, which goes to the
						// login_fail catch rather than the else branch.
						if (!"".equals(jsonObj.getString("userid"))) {
							System.out.println("游客登陆成功！");
							Intent intent = new Intent();
							Utils.showMessage(
									handler,
									getApplicationContext(),
									GameResource.getStringResourceByName(getApplicationContext(), "tourist_signin_alert"));
							intent.putExtra("ticket",jsonObj.getString("ticket"));
							Utils.storageTicket(getApplicationContext(),
									"ticket",
									jsonObj.getString("ticket"));
							// The account is first stored as id@source, for example X@android, and
							// is replaced below only when innerOauthAccount returns a non-empty
							// name.
							Utils.storageTicket(getApplicationContext(),
									"account",
									oauthId+"@"+oauthSource);
							if("android".equalsIgnoreCase(oauthSource)){
							String regAccount=LansavelUtil.innerOauthAccount(thisActivity, oauthId,
									oauthSource);
							if(regAccount!=null&&!"".equalsIgnoreCase(regAccount)){
								Utils.storageTicket(getApplicationContext(),
										"account",
										regAccount);
								}
							}
							setResult(RESULT_OK,intent);
							finish();
						} else {
							System.out.println("游客登陆失败");
							finish();
						}
						// This still runs after finish(), because finish only schedules the close,
						// so handler still gets the message.
						data.putString("value", "成功！");
					} catch (JSONException e1) {
						Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "login_fail"));
						data.putString("value", e1.getMessage().toString());
						finish();
					}
				} catch (Exception e) {
					// Network and decoding failures end here and close the activity without a
					// result.
					e.printStackTrace();
					finish();
				} 
				msg.setData(data);
				handler.sendMessage(msg);
			}
			else
			{
				Utils.showMessage(
						handler,
						getApplicationContext(),
						GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager tm=(TelephonyManager)this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
		thisActivity=this;
		String deviceId = tm.getDeviceId() + "";
		String simSerial = tm.getSimSerialNumber() + "";
		String android_id =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + ""; 
		// String concatenation turns a null ANDROID_ID into the text "null" instead of null.
		oauthId=android_id;
		new Thread(runnable).start();
		
	}
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
        System.out.println("MainActivity 按下了back键   onBackPressed()");
    }
}
