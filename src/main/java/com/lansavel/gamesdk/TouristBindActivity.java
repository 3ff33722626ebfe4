package com.lansavel.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The bind screen: binds the signed-in tourist or Facebook identity to a new account and password. */
public class TouristBindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GameResource.getIdByName(this, "layout", "lansavel_touristbind"));
		findViewById(GameResource.getIdByName(this, "id", "TouristBindBtn")).setOnClickListener(bindBtnClickListener);
	}

	private View.OnClickListener bindBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			String account = LansavelUtil.fieldText(TouristBindActivity.this, "accountField");
			String password = LansavelUtil.fieldText(TouristBindActivity.this, "passwdField");
			// This form has no repeat field, unlike sign-up.
			if (LansavelUtil.verifyFields(TouristBindActivity.this, account, password)) {
				// Sends the stored tourist or Facebook ticket. On success the stored account
				// becomes the new name, so showBind refuses afterwards.
				LansavelUtil.submit(TouristBindActivity.this, account, "bind_success", "/SDK/bind.do", "ticket",
						LansavelUtil.getLocalTicket(TouristBindActivity.this), "account", account, "password", password);
			}
		}
	};
}
