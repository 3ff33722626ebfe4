package com.lansavel.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at run time.
		setContentView(GameResource.getIdByName(this, "layout", "lansavel_signin"));
		findViewById(GameResource.getIdByName(this, "id", "signinBtn")).setOnClickListener(signinBtnClickListener);
	}

	private View.OnClickListener signinBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			String account = LansavelUtil.fieldText(LoginActivity.this, "accountField");
			String password = LansavelUtil.fieldText(LoginActivity.this, "passwdField");
			if (LansavelUtil.verifyFields(LoginActivity.this, account, password)) {
				// No success message here. The screen closes silently and returns the ticket from
				// the reply.
				LansavelUtil.submit(LoginActivity.this, account, null, "/SDK/signin.do", "account", account, "password", password);
			}
		}
	};
}
