/*
 * Bridges the game to the MRGS service: starts it, forwards lifecycle events, keeps one user in
 * slot 1, and records metrics. Init starts the service on the UI thread and then flushes metrics
 * that AddMetric queued earlier, so metrics may be recorded right away. The isInited flag and the
 * lock-guarded list are the state the two paths share; once the flag is true, metrics go straight
 * to MRGSMetrics.
 */
package com.my.moba.mrgs;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.mail.mrgservice.MRGSList;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSMetrics;
import ru.mail.mrgservice.MRGSServerData;
import ru.mail.mrgservice.MRGSUsers;
import ru.mail.mrgservice.MRGService;

public class MRGSWrapper {
    private boolean isInited = false;
    private final Activity mCurrentActivity;
    /**
     * Metrics recorded before the service started, kept in call order and emptied once sent.
     */
    private ArrayList<CachedMetric> cachedMetricList;
    private Lock cachedMetricListLock;

    private final MRGSServerData.MRGSServerDataDelegate mListener;

    public static final String LOG_TAG = "MRGS";

    public MRGSWrapper(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
        this.mListener = new ServerDataDelegateImpl();
    }

    /**
     * Also creates the cache and its lock, which AddMetric and SendAllCachedMetrics rely on.
     */
    public MRGSWrapper() {
        this(UnityPlayer.currentActivity);

        this.isInited = false;
        this.cachedMetricList = new ArrayList<CachedMetric>();
        this.cachedMetricListLock = new ReentrantLock();
    }

    public void Init(final String appId, final String secret) {
        // Create, start, then flush, in this order, so queued metrics are sent only after the
        // service exists.
        mCurrentActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  MRGService.service(mCurrentActivity, mListener, appId, secret);

                  MRGService.instance().onStart(mCurrentActivity);

                  SendAllCachedMetrics();
              }
        });
    }

    private void SendAllCachedMetrics() {
        // Raised before taking the lock: an AddMetric already holding the lock queues its metric,
        // which this flush then picks up, and a later call sees the flag under the lock and sends
        // directly.
        isInited = true;

        cachedMetricListLock.lock();
        try {

            Iterator<CachedMetric> i = cachedMetricList.iterator();
            while (i.hasNext()) {
                i.next().SendToMRGS();
            }
            cachedMetricList.clear();

        } finally {
            cachedMetricListLock.unlock();
        }
    }

    /**
     * Example: three calls before Init are queued and sent in that order during Init; calls after
     * Init skip the lock.
     */
    public void AddMetric(int eventId, int level, int itemEntityId, int itemEntityLevel) {

        if (isInited) {
            MRGSMetrics.addMetric(eventId, level, itemEntityId, itemEntityLevel);
        } else {

            cachedMetricListLock.lock();
            try {

                // Checked again under the lock, in case the cache was sent since the check above.
                if (isInited)
                    MRGSMetrics.addMetric(eventId, level, itemEntityId, itemEntityLevel);
                else
                    cachedMetricList.add(new CachedMetric(eventId, level, itemEntityId, itemEntityLevel));

            } finally {
                cachedMetricListLock.unlock();
            }

        }

    }

    /**
     * A slot-1 user with the same name is reused, one with another name is removed, and users in
     * other slots are only logged. Example: with alice in slot 1, a call for bob removes alice,
     * registers bob in slot 1 and authorizes bob.
     */
    public void RegisterAndAuthorizeUser(String username) {
        if (username != null && !username.isEmpty()) {

            boolean isRegistrationRequired = true;

            MRGSList allUsers = MRGSUsers.instance().getAllUsers();
            if (allUsers != null) {
                if (allUsers.size() > 1)
                    Log.w(LOG_TAG, "MRGS registered users count is more than one, something went wrong...");

                for (Object userObj : allUsers) {
                    MRGSMap user = (MRGSMap) userObj;

                    String mrgsUsername = (String)user.get("userId");
                    int userSlotId = (Integer)user.get("slot");

                    if (userSlotId == 1) {
                        if (username.equals(mrgsUsername))
                            isRegistrationRequired = false;
                        else
                            MRGSUsers.instance().removeUser(mrgsUsername);
                    } else {
                        Log.w(LOG_TAG, "MRGS slot id for user " + username + " not equals one, " +
                                "that is not expected...");
                    }
                }
            }

            if (isRegistrationRequired)
                MRGSUsers.instance().registerNewUser(username, 1);

            MRGSUsers.instance().authorizationUserWithId(username);
        } else {
            Log.e(LOG_TAG, "MRGS user can not be null or empty");
        }
    }

    /**
     * Forward the activity lifecycle to the MRGS service for the activity given at construction.
     */
    public void OnApplicationStart() {
        MRGService.instance().onStart(mCurrentActivity);
    }

    public void OnApplicationStop() {
        MRGService.instance().onStop(mCurrentActivity);
    }

    /**
     * Holds one metric's four arguments until the service starts, then replays them unchanged.
     */
    private class CachedMetric {
        public int eventId, level, itemEntityId, itemEntityLevel;

        public CachedMetric(int eventId, int level, int itemEntityId, int itemEntityLevel) {
            this.eventId = eventId;
            this.level = level;
            this.itemEntityId = itemEntityId;
            this.itemEntityLevel = itemEntityLevel;
        }

        public void SendToMRGS() {
            MRGSMetrics.addMetric(eventId, level, itemEntityId, itemEntityLevel);
        }
    }
}
