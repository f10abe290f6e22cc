package com.my.moba;

import com.my.moba.pohactivity.POHActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Launches the game activity and reads what was sent to Unity. */
public final class Unity {
    public static ActivityController<POHActivity> launch() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(POHActivity.class).setup();
    }

    /** Each message sent to Unity since the last call, as "object.method(argument)". */
    public static List<String> messages() {
        List<String> sent = logs("Unity");
        // This clears the log for every tag, not only "Unity", so later reads of other tags start
        // from here too.
        ShadowLog.clear();
        return sent;
    }

    /**
     * This read does not clear the log, so repeated calls return earlier lines again.
     */
    public static List<String> logs(String tag) {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logged.add(item.msg);
        }
        return logged;
    }
}
