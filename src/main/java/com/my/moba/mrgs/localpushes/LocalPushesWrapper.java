/*
 * Bridges a Unity game object and MRGSLocalPushService. Notifications come in and go out as JSON
 * strings, converted by SerializationHelperMethods. The constructor registers the single and group
 * delegates, which report click and receive events back to the named game object. The service
 * calls are static, so every instance acts on the same scheduled pushes.
 */
package com.my.moba.mrgs.localpushes;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSList;
import ru.mail.mrgservice.MRGSLocalPushService;
import ru.mail.mrgservice.MRGSPushNotification;

public class LocalPushesWrapper {
    final private static String LOG_TAG = "LocalPushesWrapper";

    public LocalPushesWrapper(String listeningGOName) {
        MRGSLocalPushService.setDelegate(new PushNotificationDelegate(listeningGOName));
        MRGSLocalPushService.setGroupDelegate(new PushNotificationGroupDelegate(listeningGOName));
    }

    public void addLocalPush(String notificationJson2Load) {
        // The string must hold every key that deserializeFromJson reads; see that method for what
        // happens when a key is missing.
        final MRGSPushNotification notification = SerializationHelperMethods.deserializeFromJson(notificationJson2Load);
        MRGSLocalPushService.addLocalPush(notification);
    }

    public String getAllLocalPushes() {
        String result = null;
        MRGSList all_pushes = MRGSLocalPushService.getAllLocalPushes();
        // A null or empty list returns null rather than "[]", so the caller must treat null as
        // meaning no pending pushes.
        if (all_pushes != null && all_pushes.size() != 0) {
            final JSONArray jsonItems = new JSONArray();
            int length = all_pushes.size();
            for (int i = 0; i < length; i++) {
                MRGSPushNotification notification = (MRGSPushNotification) all_pushes.get(i);
                JSONObject json = SerializationHelperMethods.serializeToJson(notification);
                jsonItems.put(json);
            }
            result = jsonItems.toString();
        }
        return result;
    }

    public String getLocalPush(int pushId) {
        MRGSPushNotification notification = MRGSLocalPushService.getLocalPush(pushId);
        return SerializationHelperMethods.serializeToJson(notification).toString();
    }

    public void removeLocalPush(int notification_id) {
        Log.i(LOG_TAG, "removeLocalPush: " + notification_id);
        MRGSLocalPushService.removeLocalPush(notification_id);
    }

    public void removeAllLocalPushes() {
        Log.i(LOG_TAG, "removeAllLocalPushes");
        MRGSList all_pushes = MRGSLocalPushService.getAllLocalPushes();
        // The list is fetched once here, and each push in it is removed by its id, with one
        // service call and one log line per push.
        int length = all_pushes.size();
        for (int i = 0; i < length; i++) {
            MRGSPushNotification notification = (MRGSPushNotification) all_pushes.get(i);
            final int notification_id = notification.getId();
            Log.i(LOG_TAG, "try to remove local push: " + notification_id);
            MRGSLocalPushService.removeLocalPush(notification_id);
        }
    }

    public void destroy() {
    }
}
