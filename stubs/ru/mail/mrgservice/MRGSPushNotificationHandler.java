/* Stand-in for the vendor SDK's notification handler (the SDK is not served): its delegate types. */
package ru.mail.mrgservice;

import java.util.List;

public final class MRGSPushNotificationHandler {
    public interface MRGSPushNotificationDelegate {
        void clickOnNotification(int idNotify, String title, String msg, boolean isLocal);

        void receivedNotification(int idNotify, String title, String msg, boolean isLocal);
    }

    public interface MRGSPushNotificationGroupDelegate {
        void clickOnNotificationGroup(int groupId, List<Integer> notificationIds, boolean isLocal);
    }
}
