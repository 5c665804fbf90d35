/*
 * Logs a user in by mobile number. Tapping login first asks for phone-state permission. Once it is
 * granted, a device key is read through Utils.getIMEIKey and the login runs. The request sends the
 * mobile number and key. The response's "redirect" value picks the next screen: OTP entry,
 * profile, or the main screen. This activity then finishes.
 */
package com.taltavex.android;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoginActivity extends MyActivity {
    /**
     * Request code matched in onPermissionsGranted to tell this request apart from others.
     */
    private final int PERMISSION_READ_PHONE_STATE = 160;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected String getToolbarTitle() {
        return "Login";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        if(requestCode == PERMISSION_READ_PHONE_STATE){
            // appKey must be set before doLogin, because doLogin both stores it and sends it.
            appKey = Utils.getIMEIKey(myContext);
            doLogin();
        }
    }

    MaterialEditText mobileEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobileEditText = findViewById(R.id.login_mobile);
    }

    String appKey;

    public void onLogin(View view) {
        requestAppPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                R.string.permissions_telephone, PERMISSION_READ_PHONE_STATE);
    }

    private void doLogin() {
        Utils.hideKeyboard(this);
        // An empty or whitespace-only number stops the login here, with the error shown on the
        // field.
        if(validateOthers(mobileEditText, getString(R.string.error_empty_field))) {
            final String mobileNo = mobileEditText.getText().toString().trim();
            RequestParams params = new RequestParams();
            params.put("mobilenumber", mobileNo);
            params.put("appkey", appKey);
            Utils.logger("appKey: " + appKey);

            // The key is stored before the request, so it is kept even if the login fails.
            Utils.saveAppKey(myContext, appKey);

            RESTClient.post(this, "loginRegisterValidate/v2/user", params,
                    new MyJsonHttpResponseHandler(this, getProgressDialog()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Utils.logger(response.toString());
                            JSONObject login = response.optJSONObject("login");
                            // A response without a "login" object is a failure. A missing
                            // "redirect" gives an empty string and falls through to the main
                            // screen.
                            if (login == null) {
                                onFailure(statusCode, headers, (Throwable) null, response);
                                return;
                            }
                            String redirect = login.optString("redirect");
                            // On the OTP branch the mobile number is not saved. It is passed with
                            // the key to OtpActivity instead, while the other two branches save it
                            // here.
                            if(redirect.equals("otp_input_page")){
                                Intent i = new Intent(myContext, OtpActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above the target if
                                // it is already in the task.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("mobileNumber", mobileNo);
                                i.putExtra("appKey", appKey);
                                startActivity(i);
                            } else if(redirect.equals("profile")){
                                Utils.saveMobileNumber(myContext, mobileNo);
                                Intent i = new Intent(myContext, ProfileActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("redirect", "home");
                                startActivity(i);
                            } else {
                                Utils.saveMobileNumber(myContext, mobileNo);
                                Intent i = new Intent(myContext, MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                            // Each redirect branch ends by closing the login screen.
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
        }
    }

    /**
     * Returns false and focuses the field when its trimmed text is empty. Otherwise it clears any
     * earlier error and returns true.
     */
    private boolean validateOthers(MaterialEditText editText, String error) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(error);
            requestFocus(editText);
            return false;
        } else {
            editText.setError(null);
            return true;
        }
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
