/*
 * Password recovery screen. The recovery button sends the trimmed email text to
 * RequestCanalClima.goToRecovery, and the back label finishes the activity.
 */
package com.minotix.canalclima.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.util.RequestCanalClima;

public class ForgotPasswordActivity extends BaseFlurryActivity implements View.OnClickListener {

	private TextView mLabBack;
	private Button mRecovery;
	private EditText mEmail;
	private RequestCanalClima mRequest;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forgot_password);		
		// Created before initGui registers the click listeners, so onClick can always use it.
		mRequest = new RequestCanalClima(this);
		initGui();
	}
	
	public void initGui(){
		
		mLabBack = (TextView) findViewById(R.id.lab_back);
		mEmail = (EditText) findViewById(R.id.txt_email);
		mRecovery = (Button) findViewById(R.id.but_recovery);
		
		mLabBack.setOnClickListener(this);
		mRecovery.setOnClickListener(this);
	}

	@Override
	public void onClick(View item) {
		
		switch (item.getId()) {
		
		case R.id.lab_back:
			
			finish();
			
			break;
			
		case R.id.but_recovery:
			
			// The trimmed text is passed as it is; an empty field sends an empty string.
			mRequest.goToRecovery(this, mEmail.getText().toString().trim());
			
			break;
		
		default:
			break;
		}	
	}
}
