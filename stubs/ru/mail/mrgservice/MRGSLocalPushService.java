/*
 * Stand-in for the vendor SDK's local push service (the SDK is not served): keeps the pushes by id,
 * and the delegates for the system's notifications to call.
 */
package ru.mail.mrgservice;

import java.util.LinkedHashMap;
import java.util.Map;

public class MRGSLocalPushService {
    private static final Map<Integer, MRGSPushNotification> sPushes = new LinkedHashMap<>();
    private static MRGSPushNotificationHandler.MRGSPushNotificationDelegate sDelegate;
    private static MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate sGroupDelegate;

    public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        sDelegate = delegate;
    }

    public static void setGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        sGroupDelegate = delegate;
    }

    public static MRGSPushNotificationHandler.MRGSPushNotificationDelegate getDelegate() {
        return sDelegate;
    }

    public static MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getGroupDelegate() {
        return sGroupDelegate;
    }

    /** Adding an id again replaces the push kept under it. */
    public static void addLocalPush(MRGSPushNotification notification) {
        sPushes.put(notification.getId(), notification);
    }

    public static MRGSList getAllLocalPushes() {
        MRGSList all = new MRGSList();
        all.addAll(sPushes.values());
        return all;
    }

    public static MRGSPushNotification getLocalPush(int id) {
        return sPushes.get(id);
    }

    public static void removeLocalPush(int id) {
        sPushes.remove(id);
    }
}
