/*
 * Extracts a bundled APK and optional data archives from the app's assets onto storage, then hands
 * the APK to the system package installer. startInstall builds an InstallTask, fills its fields
 * and runs it. onPreExecute shows a horizontal progress dialog, then doInBackground restores the
 * save, OBB and external data archives through restoreCaches and unzipTo before copying the chosen
 * APK to getApkPath with copyToFile. Progress reaches the dialog through onProgressUpdate, where
 * the number of arguments selects the action, and onPostExecute closes the dialog and either
 * launches the install intent or reports the failure.
 */
package app.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.example.myapplication.MainActivity;
import com.squareenix.lis.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ApkInstaller extends Activity
{
    /**
     * All fields except progressDialog must be set before execute(), because restoring and copying
     * read activity, assets, assetNames and packageName; progressDialog is created in onPreExecute
     * and used by every progress update.
     */
    public class InstallTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * True when this app's package name starts with "installer.example"; restoreCaches then
         * writes the cache into the target package's OBB folder, and onPostExecute shows a success
         * toast.
         */
        public boolean legacyPackage = false;
        /**
         * Selects "install_mod.apk" instead of "install.apk" as the asset that doInBackground
         * copies.
         */
        public boolean useModApk = false;
        public Activity activity;
        public AssetManager assets;
        public String packageName;
        public ProgressDialog progressDialog;
        public String[] assetNames;

        /**
         * Overwrites outputFile with the whole stream, creating parent folders as needed, and
         * moves the dialog from 0 toward the byte count that available() reported at the start.
         */
        public final void copyToFile(InputStream input, String outputFile) throws IOException
        {
            int totalSize = input.available();

            publishProgress("Extracting apk...", null, null);
            // Passing two arguments selects the reset branch of onProgressUpdate, which sets
            // progress to 0 and the maximum to totalSize.
            onProgressUpdate(totalSize, null);
            int lastProgress = 0;

            byte[] buffer = new byte[1024];
            File out = new File(outputFile);
            if(out.exists())
            {
                out.delete();
            }
            //create directory if not exists
            out.getParentFile().mkdirs();
            FileOutputStream output = new FileOutputStream(out, false);

            int done;
            long totalDone=0;
            // Progress is published only when the whole percentage rises, which caps a large file
            // at about 100 updates instead of one per 1024-byte read; for totalSize 2000, the
            // first read of 1024 bytes gives 51 percent and publishes 1024, and the next read of
            // 976 bytes gives 100 and publishes 2000.
            while((done = input.read(buffer)) > -1)
            {
                output.write(buffer, 0, done);
                totalDone += done;

                int progress = (int)(100L*totalDone/totalSize);
                if(progress > lastProgress){
                    lastProgress = progress;
                    //Update only when the percentage grows
                    publishProgress((int)(totalDone));
                }
            }
            output.close();
        }

        /**
         * copyToFile writes this path and onPostExecute reads it again, so both calls must get the
         * same answer. Above API 29 (Q) the file goes under the Android folder of external
         * storage; otherwise it goes in an installer.example folder at the top of external
         * storage.
         */
        public final String getApkPath()
        {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                return Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/installer.example/install.apk";
            }else{
                return Environment.getExternalStorageDirectory().getAbsolutePath()+"/installer.example/install.apk";
            }
        }

        /**
         * Each archive is restored on its own: a failure is logged and shown but does not stop the
         * other archives or the APK copy. Only when none failed is the "savegame" preference named
         * by targetPackage, "_" and targetVersion set to true. Assets are found with
         * containsEntry, so any asset name that contains the searched text counts as a match.
         */
        public final void restoreCaches()
        {
            String extCacheZip = MainActivity.targetPackage+".zip";
            boolean restored = true;

            if(legacyPackage)
            {
                if(containsEntry(assetNames, extCacheZip))
                {
                    //Restore the cache into the target package's obb folder
                    try
                    {
                        // The target package's OBB path is made by replacing this app's package
                        // name inside its own OBB path. The folder is emptied first, so files from
                        // an earlier restore that are absent from the archive do not remain.
                        String path = activity.getObbDir().getAbsolutePath().replace(packageName, MainActivity.targetPackage)+"/";
                        deleteRecursively(new File(path));
                        unzipTo(assets.open(extCacheZip), path, "Restoring cache...");
                    }catch(Exception ex){
                        Log.e(packageName, extCacheZip+": Message: "+ex.getMessage());
                        ex.printStackTrace();
                        publishProgress("Can't restore external cache: "+ex.getMessage(), null, null);
                        restored = false;
                    }
                }
            }
            else
            {
                // In this mode the installer acts as the target package itself: "zdata" is
                // unzipped into its private data folder and the cache archive into its own OBB
                // folder.
                if(containsEntry(assetNames, "zdata"))
                {
                    try
                    {
                        unzipTo(assets.open("zdata"), "/data/data/"+packageName, "Restoring save...");
                    } catch (Exception ex) {
                        Log.e(packageName, "zdata: Message: " + ex.getMessage());
                        ex.printStackTrace();
                        publishProgress("Can't restore save: " + ex.getMessage(), null, null);
                        restored = false;
                    }
                }

                if(containsEntry(assetNames, extCacheZip))
                {
                    try
                    {
                        String path = activity.getObbDir().getAbsolutePath()+"/";
                        Log.e(packageName, path);
                        deleteRecursively(new File(path));
                        unzipTo(assets.open(extCacheZip), path, "Restoring cache...");
                    } catch (Exception ex) {
                        Log.e(packageName, extCacheZip + ": Message: " + ex.getMessage());
                        ex.printStackTrace();
                        publishProgress("Can't restore external cache: " + ex.getMessage(), null, null);
                        restored = false;
                    }
                }
            }

            // External data is restored in both modes, into the target package's folder under
            // Android/data on external storage.
            if(containsEntry(assetNames, "extdata"))
            {
                try
                {
                    unzipTo(assets.open("extdata"), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + MainActivity.targetPackage + "/", "Restoring external data...");
                } catch (Exception ex) {
                    Log.e(packageName, "extdata: Message: " + ex.getMessage());
                    ex.printStackTrace();
                    publishProgress("Can't restore external data: " + ex.getMessage(), null, null);
                    restored = false;
                }
            }

            if (restored) {
                activity.getSharedPreferences("savegame", Context.MODE_PRIVATE).edit().putBoolean(MainActivity.targetPackage+"_"+ MainActivity.targetVersion, true).apply();
            }
        }

        /**
         * Children are deleted before their directory because a directory can only be deleted once
         * it is empty. Delete results are not checked, so anything that cannot be removed stays
         * without any message.
         */
        public void deleteRecursively(File obj)
        {
            if(obj.isDirectory())
            {
                for(File child : obj.listFiles()){
                    deleteRecursively(child);
                }
            }
            obj.delete();
        }

        /**
         * Returns the caught exception, or 0 on success, and onPostExecute tells the two apart
         * with instanceof. The values passed to execute are not read here. Restoring runs before
         * the APK copy, so the data is in place before the install screen opens.
         */
        @Override
        public Object doInBackground(Object... arg0)
        {
            try
            {
                restoreCaches();

                String apkFile = "install.apk";
                if(useModApk){
                    apkFile = "install_mod.apk";
                }
                copyToFile(assets.open(apkFile), getApkPath());
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }

            return 0;
        }

        /**
         * Extracts every entry of the zip stream under path, creating folders for directory
         * entries and for the parent of each file, and overwriting existing files. Any error,
         * including one thrown while reading, is rethrown as an IOException that keeps the
         * original cause, and restoreCaches turns it into a message.
         */
        public final void unzipTo(InputStream stream, String path, String message) throws IOException
        {
            int streamSize = stream.available();
            publishProgress(message, null, null);
            // The maximum comes from available() on the compressed asset stream, while the
            // published values count the bytes extracted for the current entry and start again at
            // 0 for each entry.
            onProgressUpdate(streamSize, null);
            Log.e(packageName, path);

            File file = new File(path);
            if (file.isDirectory()) {
                file.mkdirs();
            }
            @SuppressWarnings("resource")
            ZipInputStream zipInput = new ZipInputStream(stream);
            try
            {
                ZipEntry entry = zipInput.getNextEntry();
                while (entry != null)
                {
                    File entryFile = new File(path, entry.getName());
                    File folder;
                    if (entry.isDirectory()) {
                        folder = entryFile;
                    } else {
                        folder = entryFile.getParentFile();
                    }
                    Log.e(packageName, entryFile.getAbsolutePath());
                    folder.mkdirs();
                    // Stays 0 for directory entries, so the size check after extraction skips
                    // them.
                    long uncompressedSize = 0;
                    if (!entry.isDirectory())
                    {
                        //Extract zip
                        uncompressedSize = entry.getSize();
                        if (!entryFile.exists())
                        {
                            entryFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(entryFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        long compressedSize = 0;
                        int length;
                        byte[] buffer = new byte[1024];
                        float lastProgress = 0;
                        while ((length = zipInput.read(buffer)) != -1)
                        {
                            compressedSize += length;

                            //Progress is measured against the size of the whole archive stream
                            float progress = (float)(((double)compressedSize)*80.0/streamSize);

                            // Progress is scaled to 0 through 80 of the stream size, and an update
                            // goes out only after it grows by more than 0.33 on that scale. For
                            // streamSize 10000, the first 1024-byte read gives about 8.19, which
                            // passes; later updates need about 42 more bytes each, so every full
                            // read publishes.
                            if(progress - 0.33 > lastProgress)
                            {
                                publishProgress((int) compressedSize);
                                lastProgress = progress;
                            }

                            bos.write(buffer, 0, length);
                        }
                        bos.close();
                        fos.close();
                    }

                    zipInput.closeEntry();

                    // Missing files and size mismatches are only logged, and extraction goes on
                    // with the next entry.
                    if(!entryFile.exists())
                    {
                        Log.e(packageName, "not found: "+entryFile.getAbsolutePath());
                    }
                    else if(uncompressedSize != 0 && uncompressedSize != entryFile.length())
                    {
                        Log.e(packageName, "invalid size: "+entryFile.getAbsolutePath());
                    }
                    entry = zipInput.getNextEntry();
                }
                zipInput.close();
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
                throw new IOException(throwable.getMessage(), throwable);
            }
        }

        /**
         * Runs on the UI thread after doInBackground. An exception result is rethrown so that it
         * reaches the same catch as a failure to start the intent.
         */
        @Override
        public void onPostExecute(Object result)
        {
            progressDialog.cancel();

            try
            {
                if (result instanceof Exception) {
                    throw (Exception) result;
                }
                Intent intent = new Intent();
                // From API 24 (N) a file URI may not be passed to another app, so the APK is
                // shared through a FileProvider whose authority is packageName plus
                // ".fileprovider", and the intent grants read access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    //API level 24 and above needs a content uri
                    File apk = new File(getApkPath());
                    Uri apkUri = FileProvider.getUriForFile(activity, packageName + ".fileprovider", apk);
                    intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(apkUri);
                } else {
                    String apkPath = getApkPath();

                    // On older versions the type comes from the file extension, here "apk". If the
                    // lookup throws or returns nothing, the generic binary type is used.
                    String mimeType = null;
                    try{
                        if(apkPath != null){
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            if(myMime!=null){
                                mimeType = myMime.getMimeTypeFromExtension(
                                        apkPath.substring(apkPath.lastIndexOf(".")+1).toLowerCase()
                                );
                            }
                        }
                    }catch (Exception ex){}

                    if(mimeType == null || mimeType.length() == 0){
                        mimeType = "application/octet-stream";
                    }

                    intent.setDataAndType(Uri.fromFile(new File(getApkPath())), mimeType);
                    intent.setAction(Intent.ACTION_VIEW);
                }

                activity.startActivity(intent);

                if (legacyPackage)
                {
                    Toast.makeText(activity, activity.getString(R.string.install_success), Toast.LENGTH_LONG).show();
                }
                // The activity finishes only after the install intent has started; on failure it
                // stays open.
                activity.finish();
            } catch (Throwable ex) {
                ex.printStackTrace();

                // The same long toast is queued five times, so the failure text with the APK path
                // stays on screen for five toast durations in a row.
                for(int i=0; i<5; i++)
                {
                    Toast.makeText(activity, activity.getString(R.string.install_failed,getApkPath())+"\n\n"+ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onPreExecute()
        {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * The number of arguments selects the action. One Integer sets the current progress. Two
         * arguments reset progress and set the maximum from the first one. Three arguments show
         * the first as a String in a toast and as the dialog title. Any other count is ignored.
         */
        @Override
        public void onProgressUpdate(Object... progress)
        {
            switch (progress.length)
            {
                case 1:
                    progressDialog.setProgress((Integer) progress[0]);
                    break;

                case 2:
                    progressDialog.setProgress(0);
                    progressDialog.setMax((Integer) progress[0]);
                    break;

                case 3:
                    try {
                        Toast.makeText(activity, activity.getString(R.string.error_invalid_file,(String)progress[0]), Toast.LENGTH_LONG).show();
                        progressDialog.setTitle((String) progress[0]);
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * InstallTask is a non-static inner class, so it needs an enclosing ApkInstaller instance,
     * which is created here only for that. If listing the assets or any other setup step throws,
     * the error is logged and no task starts.
     */
    public static void startInstall(Activity activity, AssetManager assets, boolean useMod)
    {
        ApkInstaller installer = new ApkInstaller();
        try
        {
            InstallTask task = installer.new InstallTask();
            task.activity = activity;
            task.assets = assets;
            task.assetNames = assets.list("");
            task.packageName = activity.getPackageName();
            // Unlike the check in MainActivity.onCreate, this prefix has no trailing underscore,
            // so every package name starting with "installer.example" counts as legacy.
            task.legacyPackage = task.packageName.startsWith("installer.example");

            if (task.legacyPackage){
                Toast.makeText(activity, activity.getString(R.string.delete_installer), Toast.LENGTH_LONG).show();
            }

            task.useModApk = useMod;

            Toast msg = Toast.makeText(activity, activity.getString(R.string.please_wait), Toast.LENGTH_LONG);
            msg.show();
            msg.show();
            task.execute(activity, activity.getAssets(), activity.getPackageName());
        }
        catch(Exception ex){
            Log.e(activity.getPackageName()+":savemessages", "Message: "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    //Returns true if any asset name contains the given entry
    public static boolean containsEntry(String[] assetList, String entry)
    {
        // Matching is by substring, so an asset named "old_zdata" also matches "zdata". An empty
        // list returns false.
        for(String asset : assetList){
            if(asset.contains(entry)){
                return true;
            }
        }

        return false;
    }
}
