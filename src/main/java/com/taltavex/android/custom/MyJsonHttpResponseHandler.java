/*
 * Response handler for JSON HTTP calls that shows a progress dialog from start to finish and hands
 * parsed bodies to the overridable action methods. On success it also stores the body under the
 * endpoint key when one is set. The constructors choose what a failure does: go to the error
 * screen, replay the stored copy for the endpoint, or show a message dialog. All three failure
 * overloads end in the JSONObject one.
 */
package com.taltavex.android.custom;

import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taltavex.android.ErrorActivity;
import com.taltavex.android.helper.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    caches responses per endpoint and falls back to the cached copy on failure
 */

public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

    MaterialDialog progressDialog;
    Context context;
    /**
     * isJSONArray decides, on failure, whether the stored copy is read back as an array or as an
     * object.
     */
    boolean showErrorPage, isJSONArray;
    String endpoint;

    public MyJsonHttpResponseHandler(Context context, MaterialDialog progressDialog) {
        super();

        this.progressDialog = progressDialog;
        this.context = context;
        // The two-argument form always sends failures to the error screen; the endpoint forms set
        // this to false so that the stored copy is tried first.
        this.showErrorPage = true;

    }

    public MyJsonHttpResponseHandler(Context context, MaterialDialog progressDialog, boolean showErrorPage) {
        super();

        this.progressDialog = progressDialog;
        this.context = context;
        this.showErrorPage = showErrorPage;

    }

    public MyJsonHttpResponseHandler(Context context, MaterialDialog progressDialog, String endpoint) {
        super();

        this.progressDialog = progressDialog;
        this.context = context;
        this.endpoint = endpoint;
        this.showErrorPage = false;
        this.isJSONArray = false;
    }

    public MyJsonHttpResponseHandler(Context context, MaterialDialog progressDialog, String endpoint, boolean isJSONArray) {
        super();

        this.progressDialog = progressDialog;
        this.context = context;
        this.endpoint = endpoint;
        this.isJSONArray = isJSONArray;
        this.showErrorPage = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dismisses the dialog before showing it again, so that a dialog already open from an
        // earlier request does not end up stacked.
        hideDialog();
        showDialog();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The stored text is overwritten on each success, so a later failure replays the latest
        // good response.
        if (endpoint != null)
            Utils.saveJSONObject(context, endpoint, response.toString());

        action(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        if (endpoint != null)
            Utils.saveJSONArray(context, endpoint, response.toString());

        action(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          JSONObject errorResponse) {

        // If there is no stored copy for the endpoint, the error screen is shown even though
        // showErrorPage is false; if there is no endpoint at all, a message dialog is shown
        // instead.
        if (showErrorPage)
            gotoErrorPage(statusCode);
        else {
            if (endpoint != null) {
                try {
                    if (isJSONArray) {
                        String jsonArray = Utils.loadJSONArray(context, endpoint);
                        if (jsonArray.isEmpty()) gotoErrorPage(statusCode);
                        else action(new JSONArray(jsonArray));
                    } else {
                        String jsonObject = Utils.loadJSONObject(context, endpoint);
                        if (jsonObject.isEmpty()) gotoErrorPage(statusCode);
                        else action(new JSONObject(jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                new MaterialDialog.Builder(context)
                        .content("Something went wrong. Please check your internet connection and try again later")
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }
    }

    // A failure whose body is text or a JSON array is handled as one without a JSON object.
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    /**
     * Both branches open ErrorActivity with CLEAR_TOP; only the "type" extra differs, being "404"
     * for that status and "internet" for every other one.
     */
    private void gotoErrorPage(int statusCode) {
        // error is not proper server-error -> 404 for e.g
        if (statusCode == 404) {
            Intent i = new Intent(context, ErrorActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("type", "404");
            context.startActivity(i);

        } else {
            Intent i = new Intent(context, ErrorActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("type", "internet");
            context.startActivity(i);
        }
    }

    /**
     * Subclasses override whichever form matches the endpoint; it receives both fresh and stored
     * responses.
     */
    protected void action(JSONObject response) {
        // override JSONObject here
    }

    protected void action(JSONArray response) {
        // override JSONArray here
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // Hiding can throw if the dialog's window is already gone, so the error is only printed
        // and does not reach the HTTP library.
        try {
            hideDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /* show dialog to user */
    private void showDialog() {
        progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
