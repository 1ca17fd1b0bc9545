/*
 * Walks through the installer on a Robolectric device, printing what a user would see. It accepts
 * the first dialog, grants the permissions requested, allows install requests and answers the
 * settings screen, then presses the second dialog's negative button. Finally it waits for the
 * background work and prints the toasts, the intent handed to the package installer and whether
 * the activity is finishing.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Starts the installer as a user on a device would: mvn -q test -Dtest=InstallerStart */
@RunWith(RobolectricTestRunner.class)
public class InstallerStart
{
    private static void show(String what)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(what + ": " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
    }

    private static void press(int button)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ExecutorService background = Executors.newSingleThreadExecutor();
        // AsyncTask work runs on this single thread, so shutting it down and awaiting termination
        // later waits for the task to finish.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Gives the device an external storage directory.
        ShadowEnvironment.addExternalDir("sdcard");
        // Started from the launcher intent, as a tap on the app's icon would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        show("dialog");
        press(AlertDialog.BUTTON_POSITIVE);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("asked for: " + String.join(", ", asked));
        shadowOf(app).grantPermissions(asked);
        // The grant is recorded on the application first; the result callback is then called by
        // hand with both permissions granted.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("opened: " + settings.getAction() + " " + settings.getData());
        // Allowed before the result arrives, so the activity finds install requests permitted when
        // it checks on return.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        show("dialog");
        press(AlertDialog.BUTTON_NEGATIVE);
        background.shutdown();
        background.awaitTermination(30, TimeUnit.SECONDS);
        // Runs what the finished task posted back to the main thread, such as toasts and the
        // install intent.
        shadowOf(Looper.getMainLooper()).idle();

        for (Toast toast : shadowOf(app).getShownToasts())
        {
            // The toast's text is read from its shadow's private field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        Intent install = shadowOf(activity).getNextStartedActivity();
        System.out.println("handed to the package installer: " + install.getAction() + " " + install.getData() + " flags " + install.getFlags());
        System.out.println("installer finished: " + activity.isFinishing());
    }
}
