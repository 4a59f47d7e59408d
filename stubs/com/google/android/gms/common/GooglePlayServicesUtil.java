package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google Play services' availability check. Play services themselves can't be had
 * here, so the check answers SUCCESS unless a test sets another status code.
 */
public class GooglePlayServicesUtil {

    private static int sStatus = ConnectionResult.SUCCESS;

    /** Lets a test pretend that Play services are missing (1), outdated (2) or disabled (3). */
    public static void setStatusForTest(int status) {
        sStatus = status;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return sStatus;
    }

    /** Missing, outdated and disabled services are the codes a user can fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode >= 1 && errorCode <= 3;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Google Play-Dienste")
                .setMessage("Diese App braucht die Google Play-Dienste (Fehler " + errorCode + ").")
                // The button asks the store for the services, with the caller's request code.
                .setPositiveButton("Installieren", (d, which) -> activity.startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), requestCode))
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
