/*
 * Walks the login, OTP and profile screens under Robolectric, typing into fields, clicking buttons
 * by their label and reading the screen each step starts through awaitNext. OTP codes are not
 * known in advance: the console captures a line "SMS to <number>: OTP <code>", and otpSentTo takes
 * the last six-digit code printed for a number. Each test uses its own mobile number, so codes and
 * saved state from one flow do not match another. The profile test first runs the OTP flow to get
 * a verified user without a name, then logs in again.
 */
package com.taltavex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.taltavex.android.helper.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Login, OTP and profile. */
public class LoginJobsTest extends AppTest {

    /**
     * Error text set on a blank required field.
     */
    private static final String REQUIRED = "This field is required";

    @Test
    public void loginAsksPhonePermissionThenRedirects() {
        // The permission starts out denied, so LOGIN has to request it before sending anything.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // This device id is what the screen later passes on as appKey and saves.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("IMEI-1");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = start(LoginActivity.class, launch);

        type(login, R.id.login_mobile, "9871100101");
        click(login, "LOGIN");
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertNotNull("LOGIN asks for the phone permission", asked);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // Consumed so that awaitNext below returns the OTP screen and not the permission request.
        next(login); // the system's permission dialog
        idle();
        assertTrue("nothing is posted before the grant", !console.toString().contains("SMS to 9871100101"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is delivered by calling the callback directly, with the request code and
        // permissions the activity asked with.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent otp = awaitNext(login);
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9871100101", otp.getStringExtra("mobileNumber"));
        assertEquals("IMEI-1", otp.getStringExtra("appKey"));
        assertEquals("IMEI-1", Utils.loadAppKey(app));
        assertTrue(console.toString().contains("SMS to 9871100101: OTP "));
        assertTrue(login.isFinishing());

        // Empty field: the error, no request.
        LoginActivity again = start(LoginActivity.class, launch);
        click(again, "LOGIN");
        idle();
        assertEquals(REQUIRED, error(again, R.id.login_mobile));
        assertNull(next(again));

        // A verified user with a name goes home, and the number is saved.
        Intent home = login(CITIZEN);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(CITIZEN, Utils.loadMobileNumber(app));

        // A success status whose body has no login object is a failure: the error page.
        serverAnswers("loginRegisterValidate/v2/user", 200, "{\"code\":\"busy\",\"message\":\"Try again later\"}");
        assertEquals(ErrorActivity.class.getName(), login("9871100104").getComponent().getClassName());
    }

    @Test
    public void otpWrongThenRight() {
        String mobile = "9871100102";
        OtpActivity otp = start(OtpActivity.class, login(mobile));

        click(otp, "VERIFY");
        assertEquals(REQUIRED, error(otp, R.id.login_otp));

        String code = otpSentTo(mobile);
        // Only the first digit changes, 1 to 2 and any other digit to 1, so the wrong code always
        // differs and keeps six digits; for example 123456 becomes 223456.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        type(otp, R.id.login_otp, wrong);
        click(otp, "VERIFY");
        assertTrue(waitFor(() -> screenText(otp.getWindow().getDecorView()).contains("Invalid OTP. Please enter again")));
        // A wrong code empties the field and starts no screen.
        assertEquals("", ((EditText) otp.findViewById(R.id.login_otp)).getText().toString());
        assertNull(next(otp));

        type(otp, R.id.login_otp, code);
        click(otp, "VERIFY");
        Intent profile = awaitNext(otp);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("home", profile.getStringExtra("redirect"));
        assertEquals(mobile, Utils.loadMobileNumber(app));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void profileValidatesUpdatesAndGoesHome() {
        String mobile = "9871100103";
        OtpActivity otp = start(OtpActivity.class, login(mobile));
        type(otp, R.id.login_otp, otpSentTo(mobile));
        click(otp, "VERIFY");
        awaitNext(otp);

        // Verified but nameless: logging in again leads to the profile, then home.
        Intent intent = login(mobile);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra("redirect"));
        ProfileActivity profile = start(ProfileActivity.class, intent);
        // Waits for the progress dialog to close before the form is used.
        assertTrue(waitFor(() -> !profile.getProgressDialog().isShowing()));

        click(profile, "UPDATE");
        assertEquals(REQUIRED, error(profile, R.id.profile_firstname));
        type(profile, R.id.profile_firstname, "Ravi");
        type(profile, R.id.profile_lastname, "Das");
        // An address without an @ fails on the field itself, and after idle no toast has appeared.
        type(profile, R.id.profile_email, "ravi-at-mail");
        click(profile, "UPDATE");
        assertEquals("Please enter a valid e-mail address", error(profile, R.id.profile_email));
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        type(profile, R.id.profile_email, "ravi@mail.example");
        click(profile, "UPDATE");
        Intent home = awaitNext(profile);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Profile Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi Das", Utils.loadName(app));

        // Opened again (e.g. from the drawer): the saved details are loaded into the fields.
        Utils.saveName(app, null);
        ProfileActivity reopened = start(ProfileActivity.class);
        assertTrue(waitFor(() -> "Ravi".equals(text(reopened, R.id.profile_firstname))));
        assertEquals("Das", text(reopened, R.id.profile_lastname));
        assertEquals("ravi@mail.example", text(reopened, R.id.profile_email));
        assertEquals("Ravi Das", Utils.loadName(app));
    }

    /** Logs in with this number through the login screen and returns the screen it opens. */
    private Intent login(String mobile) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_mobile, mobile);
        click(login, "LOGIN");
        return awaitNext(login);
    }

    private static String otpSentTo(String mobile) {
        // The number is placed in the pattern unquoted, which works because a mobile number has
        // only digits.
        Matcher m = Pattern.compile("SMS to " + mobile + ": OTP (\\d{6})").matcher(console.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no OTP sent to " + mobile, code);
        return code;
    }

    /**
     * Polls with waitFor and stores the intent in a one-slot array, since a lambda can only
     * capture effectively final locals; next is called on each poll, so the first started screen
     * is consumed and returned.
     */
    static Intent awaitNext(Activity activity) {
        Intent[] found = new Intent[1];
        assertTrue("no screen opened", waitFor(() -> (found[0] = next(activity)) != null));
        return found[0];
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // getError is null when no error is set, and the helper returns null rather than a string
        // in that case.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
