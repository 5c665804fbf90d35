/*
 * Loads and edits the user's first name, last name and email for the saved mobile number. The same
 * endpoint serves both jobs: a read sends only the mobile number, and an update adds the three
 * fields. onCreate fetches the profile immediately and fills the fields. onUpdate validates,
 * posts, saves the display name and, when started with redirect "home" as OtpActivity does, moves
 * on to MainActivity.
 */
package com.taltavex.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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

public class ProfileActivity extends MyActivity {
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected String getToolbarTitle() {
        return "Profile";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_profile;
    }


    /**
     * Assigned in onCreate before getProfile runs, because the response handler writes straight
     * into them.
     */
    MaterialEditText firstNameEditText, lastNameEditText, emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstNameEditText = findViewById(R.id.profile_firstname);
        lastNameEditText = findViewById(R.id.profile_lastname);
        emailEditText = findViewById(R.id.profile_email);

        // The fetch depends on a mobile number already saved, for example by OtpActivity after a
        // code is accepted.
        getProfile();
    }

    private void getProfile(){
        RequestParams params = new RequestParams();
        params.add("mobilenumber", Utils.loadMobileNumber(myContext));

        RESTClient.post(this, "userProfileViewUpdate/v2/user", params, new MyJsonHttpResponseHandler(this, getProgressDialog()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Names come from user_meta_data, while the email sits one level deeper under
                // basic_user_data.data.
                JSONObject userMetaJsonObject = response.optJSONObject("user_meta_data");
                JSONObject basicJsonObject = response.optJSONObject("basic_user_data");

                String first_name = userMetaJsonObject.optString("first_name");
                String last_name = userMetaJsonObject.optString("last_name");

                String user_email = basicJsonObject.optJSONObject("data").optString("user_email");

                // optString returns an empty string for a missing key, so a missing value leaves
                // the field empty.
                if (first_name != null)
                    firstNameEditText.setText(first_name);
                if (last_name != null)
                    lastNameEditText.setText(last_name);
                if (user_email != null)
                    emailEditText.setText(user_email);

                // The display name is saved only when both parts are non-empty, so a half-filled
                // profile never overwrites it.
                if (!userMetaJsonObject.optString("first_name").isEmpty() && !userMetaJsonObject.optString("last_name").isEmpty())
                    Utils.saveName(myContext, userMetaJsonObject.optString("first_name") + " " + userMetaJsonObject.optString("last_name"));
            }
        });
    }

    public void onUpdate(View v) {
        // The && short-circuits, so only the first invalid field gets an error and focus, and
        // later fields are not checked.
        if (validateEmpty(firstNameEditText) && validateEmpty(lastNameEditText) && validateEmail(emailEditText)) {
            RequestParams params = new RequestParams();
            params.add("first_name", firstNameEditText.getText().toString());
            params.add("last_name", lastNameEditText.getText().toString());
            // Only the email is trimmed; both names are sent exactly as typed.
            params.add("email", emailEditText.getText().toString().trim());
            params.add("mobilenumber", Utils.loadMobileNumber(myContext));

            RESTClient.post(this, "userProfileViewUpdate/v2/user", params, new MyJsonHttpResponseHandler(this, getProgressDialog()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Utils.hideKeyboard(ProfileActivity.this);

                    Utils.toaster(myContext, "Profile Updated");
                    // The saved name is built from the field text as typed, matching what was just
                    // posted.
                    Utils.saveName(myContext, firstNameEditText.getText().toString() + " " + lastNameEditText.getText().toString());

                    String redirect = getIntent().getStringExtra("redirect");
                    // Without the "home" redirect the user stays on this screen after saving.
                    if (redirect != null && redirect.equals("home")) {
                        Intent i = new Intent(myContext, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Fails on blank or whitespace-only text, setting the shared empty-field error and moving
     * focus there.
     */
    private boolean validateEmpty(MaterialEditText editText) {
        boolean isValid;
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(getString(R.string.error_empty_field));
            requestFocus(editText);
            isValid = false;
        } else {
            editText.setError(null);
            isValid = true;
        }

        return isValid;
    }

    /**
     * Gives an empty-field error for blank input and a separate invalid-email error for text that
     * fails the pattern.
     */
    private boolean validateEmail(MaterialEditText editText) {
        boolean isValid = false;
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(getString(R.string.error_empty_field));
            requestFocus(editText);
        } else {
            if (!isValidEmail(editText.getText().toString().trim())) {
                editText.setError(getString(R.string.error_invalid_email));
                requestFocus(editText);
            } else {
                editText.setError(null);
                isValid = true;
            }
        }

        return isValid;
    }

    private boolean isValidEmail(String email) {
        // Returns false for empty input, otherwise the result of Android's built-in email address
        // pattern.
        return email.length() > 0 ? Patterns.EMAIL_ADDRESS.matcher(email).matches() : false;
    }

    /**
     * The soft keyboard is forced open only when the view accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
