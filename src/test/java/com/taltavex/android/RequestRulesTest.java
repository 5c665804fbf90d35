/*
 * Checks the rules every request shares by making real calls to the test server. Recorder extends
 * MyJsonHttpResponseHandler the way a screen would, and records each JSON that reaches action()
 * and whether onFinish ran. The first test stores a good answer for an endpoint and then makes
 * that endpoint fail. The second drives failures with nothing cached until an error page opens,
 * and reads the page's "type" extra. The third inspects the caller's own RequestParams after
 * RESTClient has sent them. Answers arrive on other threads, so every check on a Recorder goes
 * through waitFor.
 */
package com.taltavex.android;

import static com.taltavex.android.LoginJobsTest.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules under every request: MyJsonHttpResponseHandler's cache and error page, RESTClient's parameters. */
public class RequestRulesTest extends AppTest {

    /**
     * Used both as the request route and as the cache key: Utils.loadJSONObject(host, PROFILE)
     * reads back what the handler stored.
     */
    private static final String PROFILE = "userProfileViewUpdate/v2/user";

    /** The handler as screens use it, recording what reaches action(). */
    static class Recorder extends MyJsonHttpResponseHandler {
        /**
         * Filled from action() on loopj's thread, so tests poll its size with waitFor instead of
         * reading it once.
         */
        final List<JSONObject> answers = new ArrayList<>();
        /**
         * Set only after super.onFinish() returns, so a test that waits on it knows the base
         * class's finish work has already run.
         */
        boolean finished;

        Recorder(MyActivity host, String endpoint) {
            // The handler takes the host's progress dialog and the endpoint it caches under.
            super(host, host.getProgressDialog(), endpoint);
        }

        @Override
        protected void action(JSONObject response) {
            answers.add(response);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finished = true;
        }
    }

    @Test
    public void answerIsCachedAndReplayedOnFailure() {
        AboutActivity host = start(AboutActivity.class);
        Recorder handler = new Recorder(host, PROFILE);
        RESTClient.post(host, PROFILE, new RequestParams("mobilenumber", CITIZEN), handler);
        assertTrue(waitFor(() -> handler.answers.size() == 1));
        assertEquals("Asha", handler.answers.get(0).optJSONObject("user_meta_data").optString("first_name"));
        // The stored copy holds the raw answer, so the name appears in it as a quoted JSON string.
        assertTrue(Utils.loadJSONObject(host, PROFILE).contains("\"Asha\""));

        // The same endpoint fails (404 for an unknown number): the cached answer is used instead.
        Recorder failing = new Recorder(host, PROFILE);
        // Same endpoint, different number: the test expects the earlier answer back, so the cache
        // is keyed by endpoint, not by parameters.
        RESTClient.post(host, PROFILE, new RequestParams("mobilenumber", "9871100401"), failing);
        // loopj parses the body on its own thread, so the answer may come after onFinish.
        assertTrue(waitFor(() -> failing.answers.size() == 1));
        assertEquals("Asha", failing.answers.get(0).optJSONObject("user_meta_data").optString("first_name"));
        // null here means no activity was started, so a cached fallback suppresses the error page.
        assertNull("no error page while a cached copy exists", next(host));
    }

    @Test
    public void failureWithNothingCachedOpensErrorPage() throws Exception {
        AboutActivity host = start(AboutActivity.class);
        // A route that has never answered, so there is no cached copy to fall back on.
        Recorder unknown = new Recorder(host, "noSuchRoute/v2/none");
        RESTClient.get(host, "noSuchRoute/v2/none", null, unknown);
        Intent error = awaitNext(host);
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("404", error.getStringExtra("type"));
        assertTrue(unknown.answers.isEmpty());

        // No server answers at all: the connection message.
        Recorder offline = new Recorder(host, "closed/v2/none");
        // Calls the loopj client directly with a full URL to a local port from closedPort(), so
        // the failure is a refused connection rather than an HTTP status.
        RESTClient.client.get("http://127.0.0.1:" + closedPort() + "/wp-json/closed/v2/none", offline);
        // The error page is awaited only after onFinish, once the failure has been fully handled.
        assertTrue(waitFor(() -> offline.finished));
        assertEquals("internet", awaitNext(host).getStringExtra("type"));
        assertTrue(offline.answers.isEmpty());

        // A failure whose body is not JSON, such as a server's plain 404 page.
        serverAnswers("plain/v2/none", 404, "Not Found");
        RESTClient.post(host, "plain/v2/none", null, new Recorder(host, "plain/v2/none"));
        assertEquals("404", awaitNext(host).getStringExtra("type"));

        // A screen whose handler has no endpoint: the profile of an unknown number fails, error page.
        Utils.saveMobileNumber(app, "9871100402");
        ProfileActivity profile = start(ProfileActivity.class);
        Intent profileError = awaitNext(profile);
        assertEquals(ErrorActivity.class.getName(), profileError.getComponent().getClassName());
        assertEquals("404", profileError.getStringExtra("type"));
    }

    @Test
    public void restClientAddsCommonParameters() throws Exception {
        AboutActivity host = start(AboutActivity.class);
        Utils.saveAppKey(app, "KEY-7");
        RequestParams params = new RequestParams("mobilenumber", CITIZEN);
        long before = System.currentTimeMillis();
        // With no endpoint, this check concerns only the parameters.
        Recorder handler = new Recorder(host, null);
        RESTClient.post(host, PROFILE, params, handler);
        // Reading the caller's params object after post shows that RESTClient writes the common
        // fields into that same object.
        String sent = params.toString();
        // The optional brackets let the match pass whether or not the value is printed inside [ ].
        assertTrue(sent, sent.matches(".*appname=\\[?host\\]?.*"));
        assertTrue(sent, sent.matches(".*appkey=\\[?KEY-7\\]?.*"));
        // Day/month/year, then a 12-hour clock whose hour has no leading zero (1 to 12), minutes
        // and AM/PM; for example "05/01/2020 9:05 AM".
        Matcher date = Pattern.compile("post_date=\\[?(\\d\\d/\\d\\d/\\d{4} ([1-9]|1[0-2]):\\d\\d (AM|PM))").matcher(sent);
        assertTrue(sent, date.find());
        // The ENGLISH locale makes "AM"/"PM" parse whatever the machine's default locale is.
        long sentAt = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.ENGLISH).parse(date.group(1)).getTime();
        // The stamp has minute precision, so it can fall up to 60 s before `before`; for example,
        // before = 10:00:59.5 gives the stamp 10:00, which is 59.5 s earlier and still inside the
        // 61 s window.
        assertTrue(sentAt <= System.currentTimeMillis() && sentAt > before - 61_000);
        // Lets the request complete before the test moves on.
        assertTrue(waitFor(() -> handler.answers.size() == 1));

        // What the caller set is kept, once.
        RequestParams own = new RequestParams();
        // Values the caller already set; RESTClient must keep them as they are and must not add a
        // second copy.
        own.put("post_date", "05/01/2020 9:05 AM");
        own.put("appkey", "MINE");
        Recorder settings = new Recorder(host, null);
        RESTClient.get(host, "appSettings/v2/AppSettings", own, settings);
        String kept = own.toString();
        assertTrue(kept, kept.contains("post_date=05/01/2020 9:05 AM") && kept.contains("appkey=MINE"));
        // The -1 limit keeps trailing empty pieces, so the number of pieces minus one counts every
        // occurrence; "appkey=MINE" alone splits into 2 pieces, which gives 1.
        assertEquals(kept, 1, kept.split("appkey=", -1).length - 1);
        assertEquals(kept, 1, kept.split("post_date=", -1).length - 1);
        // appname is still added even when the caller set other common fields.
        assertTrue(kept, kept.contains("appname="));
        assertTrue(waitFor(() -> settings.finished));
    }
}
