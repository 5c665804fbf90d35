/*
 * Gets the launch intent from the package manager, builds and fully sets up the activity it names
 * through Robolectric, prints the base.url property and the screen's visible text, then checks
 * that the launcher is LoginActivity with a MaterialEditText mobile field and a LOGIN label.
 */
package com.taltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does and prints what its first screen shows. The README's start
 * command runs this test alone.
 */
public class LauncherTest extends AppTest {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // The class is read from the manifest's launch component rather than named here, so the
        // later assertEquals checks the manifest itself.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        String screen = screenText(activity.getWindow().getDecorView());
        System.out.println("Backend stand-in: " + System.getProperty("base.url"));
        System.out.println("The screen shows:\n" + screen);

        assertEquals(LoginActivity.class, launcher);
        assertTrue(activity.findViewById(R.id.login_mobile) instanceof MaterialEditText);
        assertTrue(screen.contains("LOGIN"));
    }
}
