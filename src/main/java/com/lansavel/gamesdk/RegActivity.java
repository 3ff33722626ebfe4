package com.lansavel.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class RegActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GameResource.getIdByName(this, "layout", "lansavel_signup"));
		findViewById(GameResource.getIdByName(this, "id", "signupBtn")).setOnClickListener(signupBtnClickListener);
	}

	private View.OnClickListener signupBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			String account = LansavelUtil.fieldText(RegActivity.this, "accountField");
			String password = LansavelUtil.fieldText(RegActivity.this, "passwdField");
			// The mismatch check comes before the empty checks, so "pw1" against "pw2" shows
			// password_verify_fail.
			if (!password.equals(LansavelUtil.fieldText(RegActivity.this, "repeatPasswdField"))) {
				Utils.showToastWithoutHandler(RegActivity.this, "password_verify_fail");
			} else if (LansavelUtil.verifyFields(RegActivity.this, account, password)) {
				// Success stores the new account and its ticket, so signing up also signs in.
				LansavelUtil.submit(RegActivity.this, account, "signup_success", "/SDK/signup.do", "account", account, "password", password);
			}
		}
	};
}
