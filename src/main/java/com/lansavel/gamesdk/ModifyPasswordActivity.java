package com.lansavel.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ModifyPasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GameResource.getIdByName(this, "layout", "lansavel_modifypassword"));
		findViewById(GameResource.getIdByName(this, "id", "ModifyPasswordBtn")).setOnClickListener(modifyPasswordBtnClickListener);
	}

	private View.OnClickListener modifyPasswordBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			// The account comes from storage, not from a field. It passes verifyFields only while
			// an account is stored.
			String account = LansavelUtil.getLocalAccount(ModifyPasswordActivity.this);
			String password = LansavelUtil.fieldText(ModifyPasswordActivity.this, "passwdField");
			// A mismatched repeat is refused before any request is sent.
			if (!password.equals(LansavelUtil.fieldText(ModifyPasswordActivity.this, "repeatPasswdField"))) {
				Utils.showToastWithoutHandler(ModifyPasswordActivity.this, "password_verify_fail");
			} else if (LansavelUtil.verifyFields(ModifyPasswordActivity.this, account, password)) {
				// The ticket is the extra the account screen passed in. The old password goes out
				// as "password".
				LansavelUtil.submit(ModifyPasswordActivity.this, account, "status_modify_password_success", "/SDK/modifyPassword.do",
						"ticket", getIntent().getStringExtra("ticket"),
						"password", LansavelUtil.fieldText(ModifyPasswordActivity.this, "OriginPasswordField"), "newPassword", password);
			}
		}
	};
}
