/*
 * Decides at startup whether and how to run the installer. onCreate sets the static targetPackage
 * and targetVersion that ApkInstaller reads, and offers to uninstall this app when its package
 * starts with "installer.example_" and the target is already at the required version. Otherwise it
 * checks the storage permissions. Once storage access is granted, startInstallFlow checks the
 * permission to install unknown apps on Android O and later, then starts ApkInstaller, first
 * asking the user to choose when a mod APK is bundled. Results from the settings screen and from
 * the permission request come back into the flow through onActivityResult and
 * onRequestPermissionsResult.
 */
package com.example.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import app.installer.ApkInstaller;
import app.installer.PermissionListener;

import com.squareenix.lis.R;

public class MainActivity extends Activity
{
    public Activity activity;

    /**
     * Static so that ApkInstaller can read them without a reference to this activity; onCreate
     * sets them, and that must happen before any install starts.
     */
    public static String targetPackage;
    public static int targetVersion;

    public AlertDialog permissionDialog;
    public String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Stops the install from starting twice, for example when both a permission result and a
     * return from settings reach startInstallFlow.
     */
    public boolean flowStarted = false;

    public void startInstallFlow()
    {
        // Without the install permission, the settings screen for this package opens with request
        // code 1234 and the flow stops; onActivityResult calls this method again once the user
        // returns. The check comes before the flowStarted guard, so that return path is not
        // blocked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (!this.getPackageManager().canRequestPackageInstalls()) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), 1234);
                return;
            }
        }

        if(flowStarted) {
            return;
        }
        flowStarted = true;

        final AssetManager assets = activity.getAssets();

        boolean containsModFile = false;
        try
        {
            String[] assetList = assets.list("");
            // A failure to list the assets is logged and treated as no mod file, so the original
            // APK is installed.
            containsModFile = ApkInstaller.containsEntry(assetList, "install_mod.apk");
        }catch (Exception ex){
            Log.e(getPackageName()+":savemessages", "Message: "+ex.getMessage());
            ex.printStackTrace();
        }

        // When a mod APK is present, the user must press one of the two buttons because the dialog
        // cannot be cancelled; each button passes its choice as useMod.
        if(containsModFile)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.choose_message)).setCancelable(false).setPositiveButton(R.string.choose_button_mod, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int i)
                {
                    dialog.dismiss();
                    ApkInstaller.startInstall(activity, assets, true);
                }
            }).setNegativeButton(R.string.choose_button_original, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int i)
                {
                    dialog.dismiss();
                    ApkInstaller.startInstall(activity, assets, false);
                }
            }).create();

            alertDialog.show();
        }else{
            ApkInstaller.startInstall(this, assets, false);
        }
    }

    /**
     * permissionDialog is built in onCreate, so this must not run before then. Below API 23 (M)
     * permissions are granted at install time, so nothing is shown.
     */
    public void showPermissionDialog()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permissionDialog.show();
        }
    }

    /**
     * If the user comes back from settings without granting the install permission, the activity
     * closes instead of asking again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (requestCode == 1234) {
                if (!getPackageManager().canRequestPackageInstalls()) {
                    finish();
                    return;
                }
                startInstallFlow();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        targetPackage = "com.squareenix.lis";
        targetVersion = 19;

        // With targetVersion 19, an installed target at versionCode 19 or higher sets
        // uninstallInstaller to true. At 18, or when the target is not installed, it stays false
        // and startup continues.
        if(getPackageName().startsWith("installer.example_"))
        {
            PackageManager packageManager = getPackageManager();
            boolean uninstallInstaller = false;
            try
            {
                PackageInfo packageInfo = packageManager.getPackageInfo(targetPackage, 0);
                int installedVersion = packageInfo.versionCode;
                int requiredVersion = targetVersion;
                uninstallInstaller = installedVersion >= requiredVersion;
            }
                // Target package is not installed
            catch(PackageManager.NameNotFoundException ex){
            }

            // Opens the uninstall screen for this app and ends the activity without starting the
            // install.
            if (uninstallInstaller)
            {
                Toast.makeText(this, getString(R.string.delete_installer), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

                finish();
                return;
            }
        }

        // Becomes true only when both storage permissions are already granted or the device is
        // below API 23. Otherwise the dialog is shown and the flow waits for
        // onRequestPermissionsResult.
        boolean accessGet = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    if (permissionDialog == null)
                    {
                        permissionDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_reason_title).setMessage(Html.fromHtml(getString(R.string.permission_reason_message))).setCancelable(false).setPositiveButton(R.string.permission_reason_button, new PermissionListener(this)).create();
                    }

                    showPermissionDialog();
                }
                else
                {
                    accessGet = true;
                }
            }
            else{
                accessGet = true;
            }
        }else{
            accessGet = true;
        }

        if(accessGet)
        {
            startInstallFlow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. A denied storage permission reopens the explanation
        // dialog, and the flow starts only when none was denied.
        switch (requestCode)
        {
            case 1:
            {
                boolean getAllPermission = true;

                for (int i = 0; i < permissions.length; i++)
                {
                    String permission = permissions[i];
                    int result = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        if (result != PackageManager.PERMISSION_GRANTED)
                        {
                            showPermissionDialog();
                            getAllPermission = false;
                        }
                    }
                }

                if(getAllPermission){
                    startInstallFlow();
                }
            }
        }
    }
}
