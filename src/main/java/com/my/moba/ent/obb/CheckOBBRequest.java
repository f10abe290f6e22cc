/*
 * Checks that the main expansion (OBB) file for the installed version is present and readable, and
 * reports the result to a named Unity game object through UnitySendMessage instead of a return
 * value. CheckOBBFiles stores that object name, then checkOBBInternal asks getAPKExpansionFile for
 * the path and sends OnSuccessOBB or OnFailureOBB with a reason. ShowError and ShowRestartDialog
 * build non-cancelable dialogs from static strings that SetLocalization can replace, so
 * localization should be set before a dialog is built. The error dialog can open the store page
 * through openApp, and the restart dialog relaunches the app through RestartApplication.
 */
package com.my.moba.ent.obb;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class CheckOBBRequest {
    /**
     * Target of every UnitySendMessage in this class; each CheckOBBFiles or ShowError call
     * overwrites it, so callbacks from an open dialog go to the most recently stored name.
     */
    static String sGameObjectName;
    /**
     * English defaults used until SetLocalization runs; the dialog builders read these fields when
     * a dialog is created, so later changes do not alter a dialog already on screen.
     */
    static String sGameFilesMissingTitle = "Game Files Missing";
    static String sGameFilesMissingText = "The game installation files are missing partially in the file you have obtained. Please visit the Google Play Store and re-download Planet of Heroes.";
    static String sVisitPlayStoreButtonTitle = "Visit Play Store";
    static String sQuitButtonTitle = "Quit";
    static String sRestartNeededTitle = "Restart Needed";
    static String sRestartNeededText = "Game needs restart to continue";
    static String sRestartButtonTitle = "Restart";

    /**
     * The receiving object looks these methods up by name, so a rename here must be matched by the
     * receiving script.
     */
    static final String ON_OBB_SUCCESS = "OnSuccessOBB";
    static final String ON_OBB_FAILURE = "OnFailureOBB";
    static final String ON_QUIT = "OnQuit";
    static final String ON_DISMISS = "OnDismiss";
    /**
     * Sent as the OnFailureOBB argument so the receiver can tell an absent file from an unreadable
     * one.
     */
    static final String MISSING_FILES = "missingFiles";
    static final String PERMISSION_NEEDED = "permissionNeeded";

    /**
     * Arguments map in order: the three missing-files dialog strings, the Quit label, then the
     * three restart dialog strings; nothing is validated.
     */
    public static void SetLocalization(String gameFilesMissingTitle, String gameFilesMissingText, String visitPlayStoreButtonTitle, String quitButtonTitle,
                                       String restartNeededTitle, String restartNeededText, String restartButtonTitle)
    {
        sGameFilesMissingTitle = gameFilesMissingTitle;
        sGameFilesMissingText = gameFilesMissingText;
        sVisitPlayStoreButtonTitle = visitPlayStoreButtonTitle;
        sQuitButtonTitle = quitButtonTitle;
        sRestartNeededTitle = restartNeededTitle;
        sRestartNeededText = restartNeededText;
        sRestartButtonTitle = restartButtonTitle;
    }

    /**
     * Runs the check on the calling thread and finishes before returning; the outcome arrives only
     * as a Unity message.
     */
    public static void CheckOBBFiles(String gameObjectName) {
        CheckOBBRequest.sGameObjectName = gameObjectName;
        checkOBBInternal ();
    }
    static boolean called = false;
    static void checkOBBInternal () {
        try {
            String apkPath = getAPKExpansionFile (UnityPlayer.currentActivity.getBaseContext ());
            // A null path covers unmounted storage, a missing obb directory and a missing main
            // file alike, all reported as missingFiles.
            if (apkPath != null) {
                File f = new File (apkPath);
                // The file exists but cannot be read, for example when storage permission has not
                // been granted, so the receiver is told to obtain permission rather than
                // re-download.
                if (f.canRead ()) {
                    UnityPlayer.UnitySendMessage (sGameObjectName, ON_OBB_SUCCESS, "");
                } else {
                    UnityPlayer.UnitySendMessage (sGameObjectName, ON_OBB_FAILURE, PERMISSION_NEEDED);
                }
            } else {
                UnityPlayer.UnitySendMessage(sGameObjectName, ON_OBB_FAILURE, MISSING_FILES);
            }
        }
        catch (SecurityException exc)
        {
            // A SecurityException from the storage calls is treated like an unreadable file, so
            // the receiver gets the same permissionNeeded reason.
            UnityPlayer.UnitySendMessage(sGameObjectName, ON_OBB_FAILURE, PERMISSION_NEEDED);
        }
    }

    /**
     * Appended to the external storage root and followed by the package name, giving a directory
     * such as <root>/Android/obb/com.example.game.
     */
    private static final String EXP_PATH = "/Android/obb/";
    // helper method returning the path of the main APK expansion file, or null if it is absent

    static String getAPKExpansionFile(Context ctx) {
        // The file name depends on both the package name and the installed version code, so an
        // update that changes the version code looks for a different file.
        String packageName = ctx.getPackageName();
        // If the package lookup fails, the default of 1 is kept and the expected name becomes
        // main.1.<package>.obb.
        int versionCode = 1;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null unless storage is mounted, the obb directory exists and the main file is
        // found.
        String result = null;
        // only the presence of the main expansion file on external storage is checked
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);
            if (expPath.exists() && versionCode > 0) {
                // With versionCode 42 and package com.example.game this yields
                // <root>/Android/obb/com.example.game/main.42.com.example.game.obb.
                String strMainPath = expPath + File.separator + "main." + versionCode + "." + packageName + ".obb";
                File main = new File(strMainPath);
                // isFile rejects a directory that happens to carry the expected name.
                if (main.isFile()) {
                    result = strMainPath;
                }
            }
        }
        return result;
    }

    /**
     * The dialog ignores the back key and outside touches and offers only the Restart button, so
     * leaving it means restarting the app.
     */
    public static void ShowRestartDialog(String gameObjectName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(sRestartNeededTitle)
                .setMessage(sRestartNeededText)
                .setPositiveButton(sRestartButtonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RestartApplication ();

                    }
                }).setCancelable (false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    // schedules a relaunch of the current activity shortly, then kills the process
    public static void RestartApplication() {
        // Relaunches with a copy of the intent that started the current activity; FLAG_ONE_SHOT
        // lets the pending intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity.getBaseContext(), 0, new Intent(UnityPlayer.currentActivity.getIntent ()), PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm fires 100 ms from now; it must be set before System.exit, because nothing
        // after that call runs and the alarm alone brings the app back.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(2);
    }

    /**
     * Stores the receiver name first, so the dialog's button callbacks reach this object.
     */
    public static void ShowError (String gameObjectName)
    {
        CheckOBBRequest.sGameObjectName = gameObjectName;
        showErrorInternal ();
    }

    static void showErrorInternal ()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(sGameFilesMissingTitle)
                .setMessage(sGameFilesMissingText)
                .setPositiveButton(sVisitPlayStoreButtonTitle, new DialogInterface.OnClickListener() {
                    // Opens the store page, then sends OnDismiss; this class neither quits nor
                    // re-checks, so the receiver decides what happens next.
                    public void onClick(DialogInterface dialog, int id) {
                        openApp(UnityPlayer.currentActivity);
                        UnityPlayer.UnitySendMessage (sGameObjectName, ON_DISMISS, "");
                    }
                })
                .setNegativeButton(sQuitButtonTitle, new DialogInterface.OnClickListener() {
                    // Only sends OnQuit; the process keeps running until the receiver acts on it.
                    public void onClick(DialogInterface dialog, int id) {
                        UnityPlayer.UnitySendMessage (sGameObjectName, ON_QUIT, "");
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // The back key and outside touches cannot cancel this dialog, so this fires only if it
            // is cancelled from code, again sending OnDismiss.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UnityPlayer.UnitySendMessage(sGameObjectName, ON_DISMISS, "");
            }
        }).setCancelable (false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Opens this app's store page, preferring the Play Store app and falling back to the web page
     * when no such handler is installed.
     */
    public static void openApp(Context context) {
        String appId = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        boolean marketFound = false;

        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                // An explicit component opens the Play Store directly, with no app chooser even
                // when other market handlers exist.
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // Starts the store in its own task, resets that task if it was already running and
                // clears activities above the target, so the details page is shown on top.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;
                break;
            }
        }

        if (!marketFound) {
            // Fallback when no installed handler belongs to the Play Store; the https page opens
            // in whatever app handles web links.
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            context.startActivity(webIntent);
        }
    }

}
