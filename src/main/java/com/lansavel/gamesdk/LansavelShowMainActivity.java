/*
 * Shows the current account and lets the player enter the game, bind the account, change the
 * password or log out. Each choice is reported to the caller through setResult. Whether the bind
 * button or the password button is shown depends on LansavelUtil's tourist and Facebook sign-in
 * checks. Entering the game finishes with RESULT_OK, the local ticket and showLogin "false".
 * Logging out clears the stored ticket and finishes with showLogin "true". RESULT_OK from any
 * screen started here is forwarded unchanged.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lansavel.gamesdk.demo.R;

public class LansavelShowMainActivity extends Activity {
	private String TAG = "LansavelShowMainActivity";
	private LansavelShowMainActivity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(GameResource.getIdByName(getApplication(), "layout",
				"lansavel_show_main"));

		thisActivity = this;
		setTheme(R.style.Transparent);

		Button touristBtn = findViewById(getResources().getIdentifier(
				"touristBtn", "id", getPackageName()));
		String account = LansavelUtil.getLocalAccount(thisActivity);
		// The tourist button shows the local account name as its label.
		touristBtn.setText(account);

		Button enterGameBtn = findViewById(getResources()
				.getIdentifier("EnterGameBtn", "id", getPackageName()));
		enterGameBtn.setOnClickListener(enterGameBtnClickListener);

		Button TouristBindBtn = findViewById(getResources()
				.getIdentifier("TouristBindBtn", "id", getPackageName()));
		TouristBindBtn.setOnClickListener(touristBindBtnClickListener);
		
		Button ModifyPasswordBtn = findViewById(getResources()
				.getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
		ModifyPasswordBtn.setOnClickListener(modifyPasswordBtnClickListener);
		
		// An account that is neither tourist nor Facebook hides the bind button; any other hides
		// the password button, so this check never leaves both visible.
		if (( ! LansavelUtil.isTouristSignin(thisActivity))
				&& ( ! LansavelUtil.isFacebookSignin(thisActivity))
				) {
			TouristBindBtn.setVisibility(View.INVISIBLE);
		}else{
			ModifyPasswordBtn.setVisibility(View.INVISIBLE);
		}

		Button LogoutBtn = findViewById(getResources().getIdentifier(
				"LogoutBtn", "id", getPackageName()));
		LogoutBtn.setOnClickListener(logoutBtnClickListener);

	}

	private View.OnClickListener modifyPasswordBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			
			String account = LansavelUtil.getLocalAccount(thisActivity);
			// Tourist accounts are recognised by the localized tourist-account string followed by
			// "@". Such accounts get a toast instead of the password screen, and getLocalAccount
			// must not return null here.
			if (account.startsWith(GameResource.getStringResourceByName(
					thisActivity.getApplicationContext(),
					"lansavel_viewstring_touristaccount")
					+ "@")) {
				Toast.makeText(
						thisActivity.getApplicationContext(),
						GameResource.getStringResourceByName(thisActivity
								.getApplicationContext(),
								"only_register_account_can_modify_password"),
								Toast.LENGTH_LONG).show();			
				return;
			}
			
			Intent intent = new Intent(getApplication(),
					ModifyPasswordActivity.class);
			
			// The password screen receives the ticket read from storage.
			intent.putExtra("ticket",Utils.takeTicket(thisActivity.getApplicationContext(), "ticket"));
			
			startActivityForResult(intent, 0);
		}
	};
	private View.OnClickListener logoutBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			// Logout stores an empty string under ticket instead of removing the key.
			Utils.storageTicket(thisActivity, "ticket", "");


			Intent intent = new Intent();
			intent.putExtra("showLogin", "true");
			setResult(RESULT_OK, intent);
			thisActivity.finish();
		}
	};

	private View.OnClickListener enterGameBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			Log.d(TAG, "enterGameBtnClickListener  in ");

			Intent intent = new Intent();
			// The caller gets the local ticket together with showLogin "false".
			intent.putExtra("ticket", LansavelUtil.getLocalTicket(thisActivity));
			intent.putExtra("showLogin", "false");
			setResult(RESULT_OK, intent);
			finish();
		
		}
	};

	/**
	 * RESULT_OK data from a started screen is passed on unchanged and closes this one; other codes
	 * keep it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK, data);
			finish();
			break;
		case RESULT_CANCELED:

			break;

		default:
			break;

		}
	}

	private View.OnClickListener touristBindBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			LansavelUtil.showBind(thisActivity);
		}
	};
	
	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
		}
	};


	/**
	 * Back does nothing, so the screen closes only through its buttons or a forwarded result.
	 */
	@Override
	public void onBackPressed() {

	}
}
