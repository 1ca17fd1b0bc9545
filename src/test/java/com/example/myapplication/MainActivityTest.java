/*
 * Robolectric tests that drive MainActivity from launch to hand-off: the storage-permission
 * prompt, the unknown-sources settings screen, the mod-or-original dialog, and then the install
 * task that restores saves and data, copies an APK and starts the package installer. The @Before
 * method routes AsyncTask work to the single-thread `background` executor. `choose` then shuts
 * that executor down and waits on it, so a test can check files, preferences, toasts and started
 * intents only after the task has finished. `launch` grants storage first, so most tests skip the
 * permission dialog.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.squareenix.lis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /** An installer of the legacy kind: its package name starts with installer.example_ */
    public static class LegacyInstaller extends MainActivity
    {
        @Override
        public String getPackageName()
        {
            // The legacy test expects this name back as the `package:` data of the delete intent.
            return "installer.example_lis";
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * JUnit builds a new instance for each test, so shutting this executor down in `choose` does
     * not affect other tests; within one test it accepts no new tasks afterwards.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void device()
    {
        // Without this, the install task would not run on an executor that `choose` can wait on.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // With installs allowed by default, launch skips the unknown-sources screen;
        // `unknownSourcesAreOpenedThenFlowGoesOn` turns this off itself.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    private <T extends MainActivity> T launch(Class<T> type)
    {
        // Granting before setupActivity means the activity starts with storage access and shows no
        // permission dialog, unlike `permissionDialogAsksUntilGranted`, which calls setupActivity
        // directly.
        shadowOf(app).grantPermissions(storage);
        return Robolectric.setupActivity(type);
    }

    private void click(int button)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click posted to the main thread, such as the next dialog or a
        // permission request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the mod-or-original dialog and lets the install task run to its end. */
    private void choose(int button) throws Exception
    {
        click(button);
        // Shutdown lets already queued tasks finish; `awaitTermination` fails the test if they
        // take longer than 10 seconds.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        // Idles again for results that the task posted back to the main thread, such as toasts and
        // the installer intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String read(String path) throws Exception
    {
        // Decoded with the default charset, the same way `asset` decodes, so the two strings
        // compare equal for equal bytes.
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    private String asset(String name) throws Exception
    {
        return new String(app.getAssets().open(name).readAllBytes());
    }

    @Test
    public void permissionDialogAsksUntilGranted()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_reason_title), shadowOf(dialog).getTitle().toString());
        assertEquals("The installer needs storage access to restore your saves and copy the game before it is installed.", shadowOf(dialog).getMessage().toString());

        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(activity.permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(dialog.isShowing());

        // A denial shows the same explanation dialog again and does not start the flow.
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialog.isShowing());
        assertFalse(activity.flowStarted);

        // The grant is made in the shadow as well as in the result array, so both report the
        // permissions as granted.
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.choose_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unknownSourcesAreOpenedThenFlowGoesOn()
    {
        // With installs blocked, launch opens the settings screen for a result instead of the
        // choice dialog.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity activity = launch(MainActivity.class);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.squareenix.lis", settings.getDataString());
        assertFalse(activity.flowStarted);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Installs are allowed again before the result is delivered, so the flow starts on return
        // from settings.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(activity.flowStarted);
        assertEquals(app.getString(R.string.choose_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void installRestoresEverythingAndHandsTheApkToTheInstaller() throws Exception
    {
        // This creates external storage. Without it getObbDir() returns null, as
        // `unrestorableCacheIsReportedAndInstallGoesOn` shows.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity activity = launch(MainActivity.class);
        // The negative button copies the original install.apk; the positive button copies
        // install_mod.apk (see `modButtonInstallsTheModApk`).
        choose(AlertDialog.BUTTON_NEGATIVE);

        File save = new File("/data/data/com.squareenix.lis/shared_prefs/save.xml");
        assertEquals("<map><int name=\"chapter\" value=\"3\"/></map>", read(save.getPath()));
        save.delete();
        assertEquals("cache data", read(activity.getObbDir() + "/main.obb"));
        assertEquals("external data", read(Environment.getExternalStorageDirectory() + "/Android/data/com.squareenix.lis/files/ext.dat"));
        String apk = Environment.getExternalStorageDirectory() + "/Android/installer.example/install.apk";
        assertEquals(asset("install.apk"), read(apk));
        // This flag is set only after a successful restore; the failed-restore test expects it to
        // stay false.
        assertTrue(activity.getSharedPreferences("savegame", 0).getBoolean("com.squareenix.lis_19", false));
        assertTrue(ShadowToast.showedToast("Restoring save..."));

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.squareenix.lis.fileprovider" + apk, install.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading through the content resolver goes through the provider's openFile, so the bytes
        // must match the asset.
        assertEquals(asset("install.apk"), new String(app.getContentResolver().openInputStream(install.getData()).readAllBytes()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modButtonInstallsTheModApk() throws Exception
    {
        launch(MainActivity.class);
        choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(asset("install_mod.apk"), read(Environment.getExternalStorageDirectory() + "/Android/installer.example/install.apk"));
    }

    @Test
    public void unrestorableCacheIsReportedAndInstallGoesOn() throws Exception
    {
        MainActivity activity = launch(MainActivity.class);
        choose(AlertDialog.BUTTON_NEGATIVE);
        // The expected text is the JVM's detailed NullPointerException message for a null
        // getObbDir(), so the test depends on a JVM that produces that message.
        assertTrue(ShadowToast.showedToast("Can't restore external cache: Cannot invoke \"java.io.File.getAbsolutePath()\""
                + " because the return value of \"android.app.Activity.getObbDir()\" is null"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRestoreAndApkCopyAreReportedAndNotInstalled() throws Exception
    {
        String android = Environment.getExternalStorageDirectory() + "/Android/";
        // Plain files named `data` and `installer.example` stand where directories are needed, so
        // creating directories under them fails with "Not a directory".
        new File(android).mkdirs();
        new File(android + "data").createNewFile();
        new File(android + "installer.example").createNewFile();
        MainActivity activity = launch(MainActivity.class);
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.showedToast("Can't restore external data: Not a directory"));
        assertFalse(activity.getSharedPreferences("savegame", 0).getBoolean("com.squareenix.lis_19", false));
        // Only the prefix is compared because the formatted install_failed text, with the APK path
        // filled in, is followed by more text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.install_failed, android + "installer.example/install.apk")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingPackageInstallerShowsTheApkPath() throws Exception
    {
        // With activity checking on, starting an intent that no activity resolves throws. The
        // install intent therefore fails, and the APK path is reported instead.
        shadowOf(app).checkActivities(true);
        MainActivity activity = launch(MainActivity.class);
        choose(AlertDialog.BUTTON_NEGATIVE);
        String path = Environment.getExternalStorageDirectory() + "/Android/installer.example/install.apk";
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.install_failed, path)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void legacyInstallerRemovesItselfOnceTheTargetIsInstalled() throws Exception
    {
        ShadowEnvironment.addExternalDir("sdcard");
        // With version 18 of the target installed, the legacy installer still runs the normal flow
        // and does not finish at launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.squareenix.lis").versionCode = 18;
        MainActivity activity = launch(LegacyInstaller.class);
        assertFalse(activity.isFinishing());
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cache data", read(activity.getObbDir() + "/main.obb"));

        // With version 19 installed, the same launch shows the delete toast, asks to uninstall the
        // installer itself and finishes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.squareenix.lis").versionCode = 19;
        activity = launch(LegacyInstaller.class);
        assertEquals(app.getString(R.string.delete_installer), ShadowToast.getTextOfLatestToast());
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:installer.example_lis", delete.getDataString());
        assertTrue(activity.isFinishing());
    }
}
