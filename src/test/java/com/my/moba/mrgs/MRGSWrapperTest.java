/*
 * Tests MRGSWrapper. Metrics added before Init are held and sent in order once Init starts the
 * service, and later ones go out at once. Registering users keeps a single user in slot 1,
 * replacing it on a new id and ignoring null and empty ids.
 */
package com.my.moba.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.moba.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.mail.mrgservice.MRGSList;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSUsers;

@RunWith(RobolectricTestRunner.class)
public class MRGSWrapperTest {
    @Test
    public void metricsBeforeInitAreHeldThenSentInOrder() {
        Unity.launch();
        MRGSWrapper wrapper = new MRGSWrapper();
        wrapper.AddMetric(1, 2, 3, 4);
        wrapper.AddMetric(5, 6, 7, 8);
        assertTrue(Unity.logs("MRGSMetrics").isEmpty());
        wrapper.Init("app", "secret");
        // Init logs the service start with the app id, then the launched activity's onStart.
        assertEquals(Arrays.asList("service app", "onStart POHActivity"), Unity.logs("MRGService"));
        assertEquals(Arrays.asList("1 2 3 4", "5 6 7 8"), Unity.logs("MRGSMetrics"));
        wrapper.AddMetric(9, 10, 11, 12);
        assertEquals(Arrays.asList("1 2 3 4", "5 6 7 8", "9 10 11 12"), Unity.logs("MRGSMetrics"));
    }

    @Test
    public void oneUserIsKeptInSlotOne() {
        Unity.launch();
        MRGSWrapper wrapper = new MRGSWrapper();
        wrapper.RegisterAndAuthorizeUser("a");
        wrapper.RegisterAndAuthorizeUser("a");
        assertUsers("a");
        wrapper.RegisterAndAuthorizeUser("b");
        assertUsers("b");
        wrapper.RegisterAndAuthorizeUser(null);
        wrapper.RegisterAndAuthorizeUser("");
        assertUsers("b");
        // The five calls leave exactly two lines under LOG_TAG.
        assertEquals(2, Unity.logs(MRGSWrapper.LOG_TAG).size());
    }

    /**
     * Checks that there is exactly one user, with the given id in slot 1, and that this user is
     * current.
     */
    private static void assertUsers(String only) {
        MRGSList users = MRGSUsers.instance().getAllUsers();
        assertEquals(1, users.size());
        assertEquals(only, ((MRGSMap) users.get(0)).get("userId"));
        assertEquals(1, ((MRGSMap) users.get(0)).get("slot"));
        assertEquals(only, MRGSUsers.instance().getCurrentUserId());
    }
}
