/*
 * Button handler for a dialog: any press, whichever button it was, asks the held activity for its
 * listed permissions under request code 1.
 */
package app.installer;

import android.content.DialogInterface;

import com.example.myapplication.MainActivity;

public class PermissionListener implements DialogInterface.OnClickListener
{
    public MainActivity activity;

    public PermissionListener(MainActivity activity)
    {
        this.activity = activity;
    }

    //Asks for the storage permissions; the answer arrives in MainActivity.onRequestPermissionsResult
    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        activity.requestPermissions(activity.permissions, 1);
    }
}
