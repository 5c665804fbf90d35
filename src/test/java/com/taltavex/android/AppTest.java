package com.taltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.backend.Backend;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the backend stand-in runs in-process on a free port, and RESTClient is
 * pointed at it through the base.url property before it is first used.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String CITIZEN = "9000000001";
    static final String ADMIN = "9000000002";

    private static Backend backend;
    private static AsyncHttpClient appClient;
    // Everything printed while the tests run, so a test can read the OTP the stand-in sends.
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    protected Application app;

    /** The backend stand-in, so a test can change what it answers (e.g. its app settings). */
    protected static Backend backend() {
        return backend;
    }

    @Before
    public void setUpApp() {
        synchronized (AppTest.class) {
            if (System.getProperty("base.url") == null) {
                PrintStream out = System.out;
                System.setOut(new PrintStream(new java.io.OutputStream() {
                    @Override
                    public void write(int b) {
                        out.write(b);
                        console.write(b);
                    }
                }, true));
                backend = Backend.start(0);
                System.setProperty("base.url", backend.baseUrl());
            }
        }
        if (appClient == null) appClient = RESTClient.client;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void restoreClient() {
        RESTClient.client = appClient;
    }

    /**
     * For the rest of the test the server answers this endpoint with this status and body, as a
     * server with other data would; the other requests still go to the backend stand-in.
     */
    protected static void serverAnswers(String endpoint, int status, String body) {
        AsyncHttpClient standIn = RESTClient.client;
        RESTClient.client = new AsyncHttpClient() {
            @Override
            public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
                if (!url.contains("/wp-json/" + endpoint)) return standIn.post(url, params, handler);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                handler.sendStartMessage();
                if (status < 300) handler.sendSuccessMessage(status, new Header[0], bytes);
                else handler.sendFailureMessage(status, new Header[0], bytes, new HttpResponseException(status, body));
                handler.sendFinishMessage();
                return null;
            }
        };
    }

    /** Saves what a finished login leaves behind: the number, and the user id MainActivity saves. */
    protected void loggedInAs(String mobile) {
        Utils.saveMobileNumber(app, mobile);
        Utils.saveUserId(app, Long.parseLong(mobile.substring(mobile.length() - 1)));
        Utils.saveIsAdmin(app, mobile.equals(ADMIN));
    }

    /** Sets the device's last known position, which the location stand-in reads. */
    protected void deviceAt(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app, activityClass));
    }

    /** Runs the main looper until the condition holds, while loopj's answers come in. */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Runs the main looper for a moment, so that answers of requests on this machine arrive. */
    protected static void idle() {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 12);
    }

    /** A port on this machine where nothing listens. */
    protected static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The next activity the given one started, or null. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All text the screen shows, one view a line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Finds a visible view showing exactly this text. */
    protected static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the visible view that shows this text, e.g. a button. */
    protected static void click(Activity activity, String button) {
        viewWithText(activity.getWindow().getDecorView(), button).performClick();
    }

    /** Row i of the list, scrolled into view. */
    protected static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (screenText(row(list, i)).contains(text)) return row(list, i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** From now on, fails the test when the adapter announces an insert other than the rows added at its end. */
    protected static void checkInserts(RecyclerView.Adapter<?> adapter) {
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                assertEquals("rows inserted", rows[0] + "+" + (adapter.getItemCount() - rows[0]), start + "+" + count);
                rows[0] = adapter.getItemCount();
            }
        });
    }

    /** Taps the spinner, then the item showing this text in its drop-down. */
    protected static void pick(MaterialSpinner spinner, String item) {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ListView dropDown = spinner.getListView();
        for (int p = 0; p < dropDown.getAdapter().getCount(); p++) {
            if (item.equals(String.valueOf(dropDown.getAdapter().getItem(p)))) {
                dropDown.performItemClick(null, p, p);
                return;
            }
        }
        fail("the drop-down offers no " + item);
    }
}
