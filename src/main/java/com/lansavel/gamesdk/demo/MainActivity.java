/*
 * A demo host screen for the SDK. onCreate builds a fullscreen layout, logs a digest of each
 * signing certificate, shows the stored ticket, registers client credentials through
 * LansavelUtil.init and wires four buttons. Results from SDK screens return through
 * onActivityResult, keyed by request code: one code updates the ticket label, one reopens login,
 * and one parses in-app purchase data and logs its fields.
 */
package com.lansavel.gamesdk.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.litesuits.common.assist.Network;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class MainActivity extends Activity {
	private String ticket;
	private TextView textViewOne;
	private String TAG = "MainActivity";
	MainActivity thisActivity;
	private Button loginbtn;
	private Button logoutbtn;
	
	private Button purchasebtn;
	/**
	 * Every button listener first asks Network whether a connection exists. When it does not, it
	 * posts a no-networking message through handler and does nothing else.
	 */
	private View.OnClickListener getLoginbtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Network.isConnected(
					getApplicationContext())){
				LansavelUtil.showLogin(MainActivity.this.thisActivity);
				}
			else
			{
				Utils.showMessage(
						handler,
						getApplicationContext(),
						"No Networking！");
			}
		}
	};
	private View.OnClickListener getTouristBindbtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Network.isConnected(
					getApplicationContext())){
				LansavelUtil.showBind(thisActivity);
				}
			else
			{
				Utils.showMessage(
						handler,
					getApplicationContext(),
					"No Networking！");
			}
		}
	};
	/**
	 * When connected, the purchase button only writes a log line and starts no purchase flow.
	 */
	private View.OnClickListener getpurchasebtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Network.isConnected(
					getApplicationContext())){
			Log.i(TAG, "getpurchasebtnClickListener");
				}
			else
			{
				Utils.showMessage(
						handler,
						getApplicationContext(),
						"No Networking！");
			}
		}
	};
	/**
	 * Only when connected does logout call markLogout and reset the label; offline, the label
	 * keeps showing the old ticket.
	 */
	private View.OnClickListener getlogoutbtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Network.isConnected(
					getApplicationContext())){
				Log.i(TAG, "getlogoutbtnClickListener");
				LansavelUtil.markLogout(thisActivity);
				textViewOne.setText("未登陆");
				}
			else
			{
				Utils.showMessage(
						handler,
						getApplicationContext(),
						"No Networking！");
			}
		}
	};

	/**
	 * Logs the "value" string of each message it receives; a message without that key logs null.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i(TAG, "请求结果:" + val);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// 用于应用证书的SHA值
		try {

			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			// Each signature is hashed separately with a fresh SHA digest and logged as Base64, so
			// an app signed with several certificates logs several lines.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		// Views are looked up by name through getIdentifier instead of R.id. An unknown name
		// returns 0, findViewById then returns null, and the setText or setOnClickListener that
		// follows throws.
		textViewOne = this.findViewById(getResources()
				.getIdentifier("textView1", "id", getPackageName()));
		textViewOne.setText("启动游戏：ticket="
				+ Utils.takeTicket(getApplicationContext(), "ticket"));
		
		// thisActivity must be set before the listeners are attached below, because the login,
		// bind and logout listeners pass it to LansavelUtil.
		thisActivity=this;
		LansavelUtil.init(thisActivity,"YOUR_CLIENT_ID","YOUR_CLIENT_KEY");
		
		loginbtn = this.findViewById(getResources().getIdentifier(
				"loginbtn", "id", getPackageName()));
		loginbtn.setOnClickListener(getLoginbtnClickListener);

		Button touristBindbtn = this.findViewById(getResources()
				.getIdentifier("touristBind", "id", getPackageName()));
		touristBindbtn.setOnClickListener(getTouristBindbtnClickListener);

		purchasebtn = this.findViewById(getResources().getIdentifier(
				"purchasebtn", "id", getPackageName()));
		purchasebtn.setOnClickListener(getpurchasebtnClickListener);

		logoutbtn = this.findViewById(getResources().getIdentifier(
				"logoutbtn", "id", getPackageName()));
		logoutbtn.setOnClickListener(getlogoutbtnClickListener);

	}
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
        System.out.println("MainActivity 按下了back键   onBackPressed()");
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "MainActivity onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		// An OK result for 2131 carries a ticket extra. An empty or missing ticket leaves the
		// label unchanged, and RESULT_CANCELED does nothing.
		if (requestCode== 2131) {
			switch (resultCode) {
			case RESULT_OK:
				ticket = data.getStringExtra("ticket");
				if (ticket != null&&!"".equalsIgnoreCase(ticket)) {
					Log.i(TAG, "ticket=" + ticket);
					Intent intent = new Intent();
					intent.putExtra("ticket", ticket);
					String str = "启动游戏：ticket=" + ticket;
					textViewOne.setText(str);
				}
				break;
			case RESULT_CANCELED:
				break;
			}

		} 
		else if(requestCode==2138){
			switch(resultCode)
			{
			case RESULT_OK:
				LansavelUtil.showLogin(thisActivity);
				break;
			}
		}
		else if (requestCode==2132) {
			Log.i(TAG, "recharge finished");
		} 
		else if (requestCode == 2133) {
			Log.i(TAG, "customService finished");
		}
		else if (requestCode==2137) {
			Log.i(TAG, "bind finished");
		} else if (requestCode == 2136) {
			Log.i(TAG, "Google Iap Purchase finished");
			// A missing RESPONSE_CODE defaults to -1, which falls into the failure branch below.
			int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// Only 0 counts as success; any other code, including the -1 default, is logged as a
			// failure together with its value.
			int BILLING_RESPONSE_RESULT_OK = 0;

			if (responseCode == BILLING_RESPONSE_RESULT_OK) {
				try {
					// Each field is read with getString, which returns numeric fields such as
					// purchaseTime as text. A missing key throws, and the catch below logs a parse
					// failure instead of crashing.
					JSONObject jo = new JSONObject(purchaseData);
					String orderId = jo.getString("orderId");
					String productId = jo.getString("productId");
					String packageName = jo.getString("packageName");
					String purchaseTime = jo.getString("purchaseTime");
					String purchaseState = jo.getString("purchaseState");
					String developerPayload = jo.getString("developerPayload");
					String purchaseToken = jo.getString("purchaseToken");

					Log.i(TAG, "You have bought the " + productId + ". Excellent choice,"
							+ " adventurer!");
					Log.i(TAG, "dataSignature=" + dataSignature);
					Log.i(TAG, "orderId=" + orderId);
					Log.i(TAG, "productId=" + productId);
					Log.i(TAG, "packageName=" + packageName);
					Log.i(TAG, "purchaseTime=" + purchaseTime);
					Log.i(TAG, "purchaseState=" + purchaseState);
					Log.i(TAG, "developerPayload=" + developerPayload);
					Log.i(TAG, "purchaseToken=" + purchaseToken);
				} catch (Exception e) {
					Log.i(TAG, "Failed to parse purchase data.");
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "purchase response fail");
				Log.i(TAG, "responseCode ==>" + responseCode);
			}
		}
	}

}
