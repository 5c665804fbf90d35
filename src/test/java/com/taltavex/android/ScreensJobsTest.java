/*
 * Opens single screens under Robolectric and checks what each shows and where it leads. Covered
 * are the image viewer fetching an image from the test server, the about text, the error page's
 * message and RETRY target for two error types, and login's handling of a refused phone
 * permission. Screens are read as text from their decor view and driven with click and type,
 * either by visible label or by view id. next(...) gives the intent a screen started, or null when
 * it started none.
 */
package com.taltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowActivity;

/** The image viewer, about, the error page and permissions. */
public class ScreensJobsTest extends AppTest {

    @Test
    public void imageViewerLoadsTheGivenImage() {
        // Builds the image URL on the same test server; for example, ".../wp-json/" becomes
        // ".../uploads/banner-x.png".
        String url = System.getProperty("base.url").replace("wp-json/", "uploads/banner-x.png");
        Intent intent = new Intent(app, ImageViewerActivity.class).putExtra("imageUrl", url);
        ImageViewerActivity viewer = start(ImageViewerActivity.class, intent);
        ImageView image = viewer.findViewById(R.id.imageviewer_image);

        assertTrue("the image arrives", waitFor(() -> {
            // Picasso hands the decoded image over after a delay, so time must pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        }));
        // Once the image is shown, the loading dialog must be gone.
        assertFalse(viewer.getProgressDialog().isShowing());
        assertTrue(screenText(viewer.getWindow().getDecorView()).contains("Preview"));
    }

    @Test
    public void aboutShowsItsText() {
        AboutActivity about = start(AboutActivity.class);
        String screen = screenText(about.getWindow().getDecorView());
        // The newline means "About" must stand as a text of its own, not only as the start of
        // "About Us".
        assertTrue(screen.contains("About\n"));
        assertTrue(screen.contains("About Us"));
    }

    @Test
    public void errorPageMessagesAndRetry() {
        ErrorActivity notFound = start(ErrorActivity.class, errorIntent("404"));
        assertTrue(screenText(notFound.getWindow().getDecorView()).contains("Oh No! Something went wrong. Please try again later."));
        // Logged out, RETRY leads to LoginActivity and closes the error page.
        click(notFound, "RETRY");
        assertEquals(LoginActivity.class.getName(), next(notFound).getComponent().getClassName());
        assertTrue(notFound.isFinishing());

        // Logged in, RETRY leads to MapActivity instead, so the target follows the login state.
        loggedInAs(CITIZEN);
        ErrorActivity offline = start(ErrorActivity.class, errorIntent("internet"));
        String screen = screenText(offline.getWindow().getDecorView());
        assertTrue(screen.contains("server is not responding or there is no internet connection"));
        // The connection message replaces the generic one rather than adding to it.
        assertFalse(screen.contains("Something went wrong"));
        click(offline, "RETRY");
        assertEquals(MapActivity.class.getName(), next(offline).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionOffersAppSettings() {
        // The permission is denied before the screen starts, so the check fails when LOGIN is
        // pressed.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_mobile, "9871100123");
        click(login, "LOGIN");
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertNotNull(asked);
        // Taking the dialog's intent off here lets the later next(login) see only what the denial
        // itself starts.
        next(login); // the system's permission dialog

        // The denial is delivered by hand, reusing the request code and permissions that the
        // shadow recorded.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the UI work that the result handler posted, before the screen is read.
        idle();
        assertTrue(screenText(login.getWindow().getDecorView())
                .contains("Phone permission is needed to identify this device for login."));
        // The console must hold no SMS line for this number, so a denial stops the login request.
        assertFalse("no login is sent", console.toString().contains("SMS to 9871100123"));
        assertNull(next(login));

        click(login, "ENABLE");
        Intent settings = next(login);
        // ENABLE opens the system page for this app's own settings, addressed by its package URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Needs a new task, since the settings page is opened outside the app's own task.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private Intent errorIntent(String type) {
        return new Intent(app, ErrorActivity.class).putExtra("type", type);
    }
}
