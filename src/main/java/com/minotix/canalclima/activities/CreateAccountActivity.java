/*
 * Registration screen. The create button trims the name, email and password and runs the password
 * through Util.md5. It appends "/" to each value and passes them, with the country and location
 * from Util, to RequestCanalClima.goToCreateAccount. The back label just finishes the activity.
 */
package com.minotix.canalclima.activities;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.util.RequestCanalClima;
import com.minotix.canalclima.util.Util;

public class CreateAccountActivity extends BaseFlurryActivity implements View.OnClickListener {

	private TextView mLabBack;
	private Button mButRegister;
	private EditText mTextName, mTextEmail, mTextPass;
	private RequestCanalClima mRequest;
	private String mLatitud, mLongitud, name, email, pass ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_account);

		// Created before initGui attaches the listeners, so it exists by the time a click reaches
		// goToRegister.
		mRequest = new RequestCanalClima(this);

		initGui();

	}

	public void initGui() {

		mLabBack = (TextView) findViewById(R.id.lab_back);
		mButRegister = (Button) findViewById(R.id.but_create);
		mTextName = (EditText) findViewById(R.id.txt_username);
		mTextEmail = (EditText) findViewById(R.id.txt_email);
		mTextPass = (EditText) findViewById(R.id.txt_password);

		// Masks the typed characters of the password field.
		mTextPass.setTransformationMethod(PasswordTransformationMethod.getInstance());

		mLabBack.setOnClickListener(this);
		mButRegister.setOnClickListener(this);

	}

	public void goToRegister(String username, String email, String pass) {

		String country = Util.getCountry(this);

		// The values arrive already ending in "/". The two literal pieces and the trailing empty
		// string are passed unchanged alongside them.
		mRequest.goToCreateAccount(this, username, email, pass, country, "-/", "cc/", Util.getLocation(this), "");

	}

	@Override
	public void onClick(View item) {

		switch (item.getId()) {

		case R.id.lab_back:

			finish();

			break;

		case R.id.but_create:

			// Each value is trimmed and then suffixed, so " ana " becomes "ana/". The password is
			// trimmed before Util.md5 and the slash is added afterwards, so the slash never enters
			// the md5 input.
			name = mTextName.getText().toString().trim() + "/";
			email = mTextEmail.getText().toString().trim() + "/";
			pass = Util.md5(mTextPass.getText().toString().trim()) + "/";

			goToRegister(name, email, pass);

			break;

		default:
			break;
		}
	}
}
