/*
 * Checks the one-time code for the mobile number and app key passed in the launching intent.
 * onVerify rejects an empty field, then posts the number, key and code. It routes on the returned
 * "redirect" value: "otp_input_page" means a rejected code, "profile" opens ProfileActivity, and
 * anything else opens MainActivity. The mobile number is saved only after the code is accepted.
 */
package com.taltavex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

public class OtpActivity extends MyActivity {
    MaterialEditText otpEditText;

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected String getToolbarTitle() {
        return "Verify Mobile Number";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_otp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        otpEditText = findViewById(R.id.login_otp);
    }

    public void onVerify(View v) {
        Utils.hideKeyboard(this);

        // The request is sent only when the code field is not blank after trimming; otherwise the
        // field shows the error and takes focus.
        if (validateOthers(otpEditText, getString(R.string.error_empty_field))) {
            // Declared final because the anonymous response handler below reads it after the
            // request completes.
            final String mobileNo = getIntent().getStringExtra("mobileNumber");
            String appKey = getIntent().getStringExtra("appKey");
            String otp = otpEditText.getText().toString().trim();

            RequestParams params = new RequestParams();
            params.put("mobilenumber", mobileNo);
            params.put("appkey", appKey);
            params.put("otp", otp);

            RESTClient.post(this, "loginRegisterValidate/v2/user", params, new MyJsonHttpResponseHandler(this, getProgressDialog()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    JSONObject loginJsonObject = response.optJSONObject("login");

                    String redirect = loginJsonObject.optString("redirect");

                    // A rejected code clears the field so the user can retry on the same screen.
                    if (redirect.equals("otp_input_page")) {
                        otpEditText.setText("");
                        showSnackbar("Invalid OTP. Please enter again", Snackbar.LENGTH_SHORT);
                    } else if (redirect.equals("profile")) {
                        // Saved before starting ProfileActivity, because that screen reads the
                        // mobile number back through Utils.loadMobileNumber to load and update the
                        // profile.
                        Utils.saveMobileNumber(myContext, mobileNo);

                        Intent i = new Intent(myContext, ProfileActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The "home" redirect makes ProfileActivity open MainActivity after a
                        // successful update.
                        i.putExtra("redirect", "home");
                        startActivity(i);
                        finish();
                    } else {
                        Utils.saveMobileNumber(myContext, mobileNo);

                        Intent i = new Intent(myContext, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Returns false and focuses the field when its trimmed text is empty, and clears any earlier
     * error otherwise.
     */
    private boolean validateOthers(MaterialEditText editText, String error) {
        boolean isValid;
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(error);
            requestFocus(editText);
            isValid = false;
        } else {
            editText.setError(null);
            isValid = true;
        }

        return isValid;
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
