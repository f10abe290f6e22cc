/*
 * Tests CheckOBBRequest against an expansion file placed on Robolectric's external storage. It
 * covers the check's success and failure messages, the missing-files dialog, whose positive button
 * opens the store app or its web page and whose negative button quits, and the restart dialog.
 * Each test starts from mounted storage, a freshly launched activity, the file's parent folders
 * and an empty message log. Denying makes a single path unreadable and turns System.exit into an
 * exception, so the test process survives it.
 */
package com.my.moba.ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.my.moba.Unity;
import com.my.moba.ent.obb.CheckOBBRequest;
import com.my.moba.pohactivity.POHActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {
    private POHActivity activity;
    private File obb;

    @Before
    public void launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Unity.launch().get();
        // This is the exact name CheckOBBRequest looks for, as readableFileIsSuccess shows; only
        // its parent folders are created, so each test decides whether the file exists.
        obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.my.moba/main.1.com.my.moba.obb");
        obb.getParentFile().mkdirs();
        // Drains the launch's messages so assertions see only the test's own.
        Unity.messages();
    }

    @Test
    public void readableFileIsSuccess() throws Exception {
        assertTrue(obb.createNewFile());
        CheckOBBRequest.CheckOBBFiles("go");
        assertEquals(Arrays.asList("go.OnSuccessOBB()"), Unity.messages());
    }

    @Test
    public void absentFolderOrUnreadableFileIsFailure() throws Exception {
        CheckOBBRequest.CheckOBBFiles("go");
        // A folder at the file's path still counts as missing, so two missingFiles failures are
        // expected.
        assertTrue(obb.mkdir());
        CheckOBBRequest.CheckOBBFiles("go");
        assertEquals(Arrays.asList("go.OnFailureOBB(missingFiles)", "go.OnFailureOBB(missingFiles)"), Unity.messages());

        assertTrue(obb.delete() && obb.createNewFile());
        // The file now exists, but reading exactly this path is refused, which must give
        // permissionNeeded rather than missingFiles.
        Denying denying = new Denying(obb.getPath());
        System.setSecurityManager(denying);
        try {
            CheckOBBRequest.CheckOBBFiles("go");
        } finally {
            // The security manager is JVM-wide, so it is removed even if the check throws.
            System.setSecurityManager(null);
        }
        assertEquals(Arrays.asList("go.OnFailureOBB(permissionNeeded)"), Unity.messages());
    }

    @Test
    public void missingFilesDialogOpensStoreAppThenDismisses() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "Store";
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.my.moba"));
        // Lets the market intent resolve to the store package; without this entry the web page
        // opens instead, as the next test shows.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        // Only the first three strings are checked here: title, message and positive button text.
        CheckOBBRequest.SetLocalization("T", "Text", "Store", "Q", "RT", "RText", "R");

        CheckOBBRequest.ShowError("go");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        assertEquals("Store", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted before the started activity and the messages are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
        assertEquals(market.getData(), opened.getData());
        assertEquals(Arrays.asList("go.OnDismiss()"), Unity.messages());
    }

    @Test
    public void withoutStoreAppTheWebPageOpensAndQuitQuits() {
        CheckOBBRequest.ShowError("go");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.my.moba",
                shadowOf(activity).getNextStartedActivity().getDataString());

        CheckOBBRequest.ShowError("go");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("go.OnDismiss()", "go.OnQuit()"), Unity.messages());
    }

    @Test
    public void restartSetsAnAlarmForTheActivityAndExitsWith2() {
        CheckOBBRequest.ShowRestartDialog("go");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        long now = System.currentTimeMillis();
        // A null path blocks no read, since no file name equals null, but exits are still refused.
        Denying denying = new Denying(null);
        System.setSecurityManager(denying);
        try {
            // System.exit inside the click or the idle raises Denying's SecurityException, which
            // is swallowed below after the status has been recorded.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(2), denying.exitStatus);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm is due about 100 ms after the click, within 50 ms: with now = 1000, any
        // triggerAtTime from 1050 to 1150 passes.
        assertEquals(now + 100, alarm.triggerAtTime, 50);
        // filterEquals compares action, data, type, class and categories but not extras, so the
        // alarm relaunches the activity's own intent.
        assertTrue(activity.getIntent().filterEquals(shadowOf(alarm.operation).getSavedIntent()));
    }

    /** Denies reading one path and every exit, recording the exit's status. */
    static final class Denying extends SecurityManager {
        /**
         * Null means no read is refused.
         */
        private final String deniedPath;
        Integer exitStatus;

        Denying(String deniedPath) {
            this.deniedPath = deniedPath;
        }

        /**
         * Left empty so checks routed through checkPermission(Permission), such as the later
         * setSecurityManager(null) that removes this manager, pass.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkRead(String file) {
            // Exact string match: the same file reached through another path string stays
            // readable.
            if (file.equals(deniedPath)) {
                throw new SecurityException(file);
            }
        }

        @Override
        public void checkExit(int status) {
            // Recorded before throwing, because the exception ends the exit call and the test
            // reads the status afterwards.
            exitStatus = status;
            throw new SecurityException("exit " + status);
        }
    }
}
