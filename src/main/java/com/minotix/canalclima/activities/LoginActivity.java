/*
 * Signs the user in with email and password or through Facebook, and hands the final call to
 * RequestCanalClima. The email and password path trims the email, hashes the password with
 * Util.md5, and appends a slash to each before calling goToLogin. The Facebook path opens a
 * Session and, once it is open, fetches the user's profile. A profile with both a name and an
 * email goes to goToLoginFacebook; any other profile clears the session token. onActivityResult
 * passes results on to the active session so that the Facebook login can finish.
 */
package com.minotix.canalclima.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.minotix.canalclima.R;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.RequestCanalClima;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;

import java.util.Arrays;

public class LoginActivity extends Activity implements android.view.View.OnClickListener{

	private EditText mEmail;
	private EditText mPassWord;
	private Button mLogin;
	private Button mCreate;
	private TextView mForgotPassword;
	private LoginButton mLoginFacebook;
	private RequestCanalClima mRequest;
    /**
     * One callback instance is reused for every session state change.
     */
    private SessionStatusCallback statusCallback = new SessionStatusCallback();
    private ShowProgress mDialog ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mRequest = new RequestCanalClima(this);
		// Called once on create, before the form is wired up.
		mRequest.setPushToken();
        mDialog = new ShowProgress(this);
		initGui();

	}


	public void initGui() {
		mLogin = (Button) findViewById(R.id.but_login);
		mCreate = (Button) findViewById(R.id.but_create);
		mLoginFacebook = (LoginButton) findViewById(R.id.btn_loginFacebook);
		mForgotPassword = (TextView) findViewById(R.id.lab_forgot);
		mEmail = (EditText) findViewById(R.id.txt_email);
		mPassWord = (EditText) findViewById(R.id.txt_password);
        // Email is asked for here because the profile callback rejects users without an email key.
        mLoginFacebook.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email"));
		mPassWord
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		mPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Submits from the keyboard on the login action or on IME_NULL, which a hardware
				// Enter key sends. Any other action returns false and is left to the default
				// handling.
				if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
					initLoginUser();
					return true;
				}

				return false;
			}
		});

		mLogin.setOnClickListener(this);
		mCreate.setOnClickListener(this);
		mLoginFacebook.setOnClickListener(this);
		mForgotPassword.setOnClickListener(this);

	}

	private void initLoginUser() {
		String email = mEmail.getText().toString().trim() + "/";
		String pass = Util.md5(mPassWord.getText().toString()) + "/";
		mRequest.goToLogin(this, email, pass);
	}

	@Override
	public void onClick(View item) {
		switch (item.getId()) {

		case R.id.but_create:

			IntentHelper.goToCreateAccountActivity(this);

			break;
		case R.id.but_login:

			initLoginUser();

			break;
		case R.id.lab_forgot:

			IntentHelper.goToForgotPasswordActivity(this);

			break;
		case R.id.btn_loginFacebook:

            goToLoginFacebook();

			break;
		}

	}

    public void goToLoginFacebook(){
        Session session = Session.getActiveSession();
        // With no active session, a new one is created and made active so that openActiveSession
        // has one to open. The true argument lets it show the login screen.
        if (session == null) {

            Session mSession = new Session(this);
            Session.setActiveSession(mSession);

        }
        Session.openActiveSession(this, true, statusCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login screen's result to the active session, which needs it to finish opening
        // and reach the callback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // call runs on every state change, but only an opened session triggers the profile
            // request; closed or failed states do nothing here.
            if (session.isOpened()) {
                mDialog.showDialog();
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (user != null && user.asMap().containsKey("email") && user.asMap().containsKey("name")) {
                            // Spaces become %20 and a slash is appended, so "Ana Paz" becomes
                            // "Ana%20Paz/".
                            String name = user.getName().replace(" ", "%20") + "/";
                            String idFacebook = user.getId();
                            String email = user.asMap().get("email").toString() + "/";
                            if (name.isEmpty()) {
                                name = email;
                            }
                            // Facebook users get the digest of "0" as a fixed password value.
                            String pass = Util.md5("0") + "/";
                            String photo = "http:++graph.facebook.com+" + idFacebook + "+picture@type=large";
                            // The request shows its own progress dialog and hides it on every answer.
                            mDialog.hideDialog();
                            mRequest.goToLoginFacebook(LoginActivity.this, name, email, pass, photo, idFacebook);
                        } else {

                            mDialog.hideDialog();
                            Util.toast(getApplicationContext(), "Error de login");
                            Session msession = Session.getActiveSession();
                            // Dropping the stored token means the next attempt has to sign in to
                            // Facebook again.
                            msession.closeAndClearTokenInformation();
                        }

                    }
                }).executeAsync();

            }

        }
    }
}
