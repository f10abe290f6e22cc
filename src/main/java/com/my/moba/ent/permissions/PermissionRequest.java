/*
 * A headless Fragment attached to the Unity activity requests one runtime permission and reports
 * the outcome to a Unity object by message. SetArguments must supply the permission and receiver
 * name before RequestPermission, and SetLocalization replaces the dialog strings; all of these,
 * plus the single shared instance, are static. RequestPermission, on the UI thread, either
 * attaches the fragment so onResume runs the first check, or checks at once if it is already
 * attached. checkPermissions reports success, asks the system or shows a rationale dialog, and
 * onRequestPermissionsResult turns the system's answer into OnSuccess, OnCancel or a deny dialog
 * that leads to Settings or Quit.
 */
package com.my.moba.ent.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionRequest extends Fragment {
    /**
     * Used as the fragment tag when the instance is attached.
     */
    static final String TAG = PermissionRequest.class.getSimpleName();
    /**
     * Captured once at construction and used for permission checks, dialogs and the package name,
     * so the instance stays tied to the activity current at that moment.
     */
    Activity mActivity;
    /**
     * One-shot flag: set before attaching and before opening Settings, so the next onResume runs
     * exactly one check.
     */
    boolean shouldRequestOnResume;

    static final String ON_SUCCESS = "OnSuccess";
    static final String ON_CANCEL = "OnCancel";
    static final String ON_QUIT = "OnQuit";
    /**
     * Read on every check and callback; SetArguments must run before any request or these are
     * still null.
     */
    static String sPermission;
    static String sGameObjectName;

    static String sPermissionRequestTitle = "Permission Request";
    static String sPermissionRequestText = "Planet of Heroes requires some permissions for installation and running the game.\n\nStorage: Required to install and load game files.";
    static String sPermissionRequestOkButtonTitle = "Ok";
    static String sPermissionDeniedTitle = "Permissions denied";
    static String sPermissionDeniedText = "Planet of Heroes requires some permissions for installation and running the game." +
            " Open the Settings, navigate to Permissions and activate the Storage permission.\n\nStorage: Required to install and load game assets.";
    static String sPermissionDeniedOpenSettingsButtonTitle = "Open Settings";
    static String sPermissionDeniedQuitButtonTitle = "Quit";

    /**
     * Replaces the target for later checks; a dialog or system request already in progress reports
     * with whatever values are current when it answers.
     */
    public static void SetArguments(String permission, String gameObjectName)
    {
        PermissionRequest.sPermission = permission;
        PermissionRequest.sGameObjectName = gameObjectName;
    }

    public static void SetLocalization(String permissionRequestTitle, String permissionRequestText, String permissionRequestOkButtonTitle,
                                       String permissionDeniedTitle, String permissionDeniedText, String permissionDeniedOpenSettingsButtonTitle, String permissionDeniedQuitButtonTitle)
    {
        sPermissionRequestTitle = permissionRequestTitle;
        sPermissionRequestText = permissionRequestText;
        sPermissionRequestOkButtonTitle = permissionRequestOkButtonTitle;
        sPermissionDeniedTitle = permissionDeniedTitle;
        sPermissionDeniedText = permissionDeniedText;
        sPermissionDeniedOpenSettingsButtonTitle = permissionDeniedOpenSettingsButtonTitle;
        sPermissionDeniedQuitButtonTitle = permissionDeniedQuitButtonTitle;
    }

    /**
     * Shared by RequestPermission and Dispose; both touch it only inside runOnUiThread, so reads
     * and writes stay on the UI thread.
     */
    static PermissionRequest currentPermissionRequest = null;

    /**
     * Fragments need a public no-argument constructor, so the activity is taken from UnityPlayer
     * here rather than passed in.
     */
    public PermissionRequest() {
        mActivity = UnityPlayer.currentActivity;
    }

    /**
     * commitAllowingStateLoss lets the removal proceed even after the activity has saved its
     * state; the null check makes repeated calls do nothing.
     */
    public static void Dispose() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentPermissionRequest != null) {
                    UnityPlayer.currentActivity.getFragmentManager().beginTransaction().remove(currentPermissionRequest).commitAllowingStateLoss();
                    currentPermissionRequest = null;
                }
            }
        });
    }

    /**
     * On the attach path forceRequest is not passed on: onResume runs the first check with false,
     * so a rationale may still be shown.
     */
    public static void RequestPermission(final boolean forceRequest) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentPermissionRequest == null) {
                    currentPermissionRequest = new PermissionRequest();
                }

                // The add transaction commits asynchronously, so the check is deferred to onResume
                // instead of being run here on a fragment that is not yet attached.
                if (!currentPermissionRequest.isAdded()) {
                    currentPermissionRequest.shouldRequestOnResume = true;
                    UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(currentPermissionRequest, TAG).commitAllowingStateLoss();
                } else {
                    currentPermissionRequest.checkPermissions(forceRequest);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Clearing the flag after the check keeps ordinary resumes, such as returning from another
        // app, from triggering new requests.
        if (shouldRequestOnResume) {
            checkPermissions(false);
            shouldRequestOnResume = false;
        }
        super.onResume();
    }

    /**
     * Decision table: granted sends OnSuccess; not granted with forceRequest, or with no rationale
     * needed, asks the system; otherwise the rationale dialog is shown. No rationale is needed
     * both on the very first request and after "don't ask again", so both reach the system
     * request.
     */
    void checkPermissions(boolean forceRequest) {
        if (ContextCompat.checkSelfPermission(mActivity, sPermission) != PackageManager.PERMISSION_GRANTED) {
            if (forceRequest || !FragmentCompat.shouldShowRequestPermissionRationale(this, sPermission)) {
                // Request code 0 is not inspected in onRequestPermissionsResult, since only one
                // permission is ever requested.
                FragmentCompat.requestPermissions(this, new String[]{sPermission}, 0);
            } else {
                showRationale();
            }
        } else {
            // Permission has already been granted.
            UnityPlayer.UnitySendMessage(sGameObjectName, ON_SUCCESS, sPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read because a single permission was requested; an empty array,
        // as after an interrupted request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission was granted.
            UnityPlayer.UnitySendMessage(sGameObjectName, ON_SUCCESS, sPermission);
        } else {
            // Permission request was denied.
            if (FragmentCompat.shouldShowRequestPermissionRationale(this, sPermission)) {
                // A rationale is still allowed, so the user denied without choosing "don't ask
                // again"; the receiver decides whether to ask again.
                UnityPlayer.UnitySendMessage(sGameObjectName, ON_CANCEL, sPermission);
            } else {
                // No rationale after a denial means the system will not prompt again, so only the
                // Settings screen can grant the permission.
                showDeny();
            }
        }
    }

    void showDeny() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        // The back key and outside touches are disabled, so the user must pick Open Settings or
        // Quit; Quit only sends OnQuit and leaves quitting to the receiver.
        AlertDialog dialog = builder.setTitle(sPermissionDeniedTitle).setMessage(sPermissionDeniedText)
                .setPositiveButton(sPermissionDeniedOpenSettingsButtonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openAppSettings();

                    }
                })
                .setNegativeButton(sPermissionDeniedQuitButtonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UnityPlayer.UnitySendMessage(sGameObjectName, ON_QUIT, sPermission);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Reached only through a cancel from code; it forces a new system request.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        checkPermissions(true);
                    }
                }).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    void openAppSettings() {
        // Set before leaving, so returning from Settings resumes the fragment and re-runs the
        // check, sending OnSuccess if the permission was granted there.
        shouldRequestOnResume = true;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package:<name> URI that opens this app's details page in system Settings.
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    void showRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        AlertDialog dialog = builder.setTitle(sPermissionRequestTitle).setMessage(sPermissionRequestText)
                .setPositiveButton(sPermissionRequestOkButtonTitle, new DialogInterface.OnClickListener() {
                    // forceRequest skips the rationale branch, so confirming this dialog always
                    // asks the system instead of showing the dialog again.
                    public void onClick(DialogInterface dialog, int id) {
                        checkPermissions(true);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Outside touches are disabled, but this dialog stays cancelable, so the back
                    // key lands here and makes the same forced request as the OK button.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        checkPermissions(true);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


}
