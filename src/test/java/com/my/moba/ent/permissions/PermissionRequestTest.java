/*
 * Drives PermissionRequest through Robolectric's version of the system permission flow: a request
 * appears as an activity started for result with ACTION_REQUEST_PERMISSIONS, and answer feeds a
 * result back to it. The request lives as a fragment under PermissionRequest.TAG and in the static
 * currentPermissionRequest, so @Before clears that field before relaunching. Every helper that
 * acts idles the main looper afterwards, so posted work has run before the assertions.
 */
package com.my.moba.ent.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.my.moba.Unity;
import com.my.moba.pohactivity.POHActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String SUCCESS = "go.OnSuccess(" + PERMISSION + ")";
    private ActivityController<POHActivity> controller;
    private POHActivity activity;

    @Before
    public void launch() {
        // The field is static and would otherwise carry the previous test's request into this one.
        PermissionRequest.currentPermissionRequest = null;
        controller = Unity.launch();
        activity = controller.get();
        PermissionRequest.SetArguments(PERMISSION, "go");
        Unity.messages();
    }

    @Test
    public void requestGrantedSendsSuccess() {
        request(false);
        // The request is attached as a fragment under TAG, and it is the same object as the static
        // current request.
        assertSame(PermissionRequest.currentPermissionRequest, activity.getFragmentManager().findFragmentByTag(PermissionRequest.TAG));
        answer(asked(), PackageManager.PERMISSION_GRANTED);
        assertEquals(Collections.singletonList(SUCCESS), Unity.messages());
    }

    @Test
    public void alreadyGrantedSucceedsWithoutAsking() {
        // With the permission already granted, no system prompt is started and OnSuccess is sent
        // at once.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        request(false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList(SUCCESS), Unity.messages());
    }

    @Test
    public void denialsCancelOrSendToSettingsOrQuit() {
        PermissionRequest.SetLocalization("RT", "RText", "Ok", "DT", "DText", "Settings", "Quit");
        request(false);
        // With force false, the rationale shown and a denial, the outcome is OnCancel.
        rationale(true);
        answer(asked(), PackageManager.PERMISSION_DENIED);
        assertEquals(Collections.singletonList("go.OnCancel(" + PERMISSION + ")"), Unity.messages());

        // With force true and no rationale, a denial shows the DT dialog, whose positive button
        // opens this app's details page in Settings.
        request(true);
        rationale(false);
        answer(asked(), PackageManager.PERMISSION_DENIED);
        AlertDialog deny = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DT", shadowOf(deny).getTitle().toString());
        assertEquals("DText", shadowOf(deny).getMessage().toString());
        click(deny, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.my.moba", settings.getDataString());

        // Returning from Settings, seen as pause then resume, asks the system again; another
        // denial followed by the negative button sends OnQuit.
        controller.pause().resume();
        answer(asked(), PackageManager.PERMISSION_DENIED);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("go.OnQuit(" + PERMISSION + ")"), Unity.messages());
    }

    @Test
    public void rationaleOkAsksAgain() {
        PermissionRequest.SetLocalization("RT", "RText", "Ok", "DT", "DText", "Settings", "Quit");
        // Set before the request, so the rationale dialog comes up instead of the system prompt,
        // which only starts after Ok.
        rationale(true);
        request(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("RText", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(asked());
    }

    @Test
    public void disposeRemovesTheFragment() {
        request(false);
        PermissionRequest first = PermissionRequest.currentPermissionRequest;
        PermissionRequest.Dispose();
        // Fragment removal is committed on the main looper, so the check waits for an idle.
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(PermissionRequest.TAG));
        request(false);
        // A later request builds a new fragment rather than reusing the disposed one.
        assertNotSame(first, activity.getFragmentManager().findFragmentByTag(PermissionRequest.TAG));
    }

    private void request(boolean force) {
        PermissionRequest.RequestPermission(force);
        idle();
    }

    private void rationale(boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, show);
    }

    /** The system's permission request, which Robolectric shows as an activity started for result. */
    private Intent asked() {
        // Takes and consumes the next activity the shadow started for result, and checks that it
        // is the permission request.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, intent.getAction());
        return intent;
    }

    private void answer(Intent request, int result) {
        // Mimics the system's reply: a names array and a results array, index-aligned, with one
        // entry for PERMISSION.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{PERMISSION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // The shadow routes the result back to whatever started the request intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
