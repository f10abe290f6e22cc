/*
 * Receives MRGS server-data and promo-banner load callbacks and only logs them under the MRGS tag;
 * the passed data is not used.
 */
package com.my.moba.mrgs;

import android.util.Log;

import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSServerData;

public class ServerDataDelegateImpl implements MRGSServerData.MRGSServerDataDelegate {
    @Override
    public void loadServerDataDidFinished(MRGSMap serverData) {
        Log.d(MRGSWrapper.LOG_TAG, "loadServerDataDidFinished");
    }

    @Override
    public void loadPromoBannersDidFinished(MRGSMap promoBanners) {
        Log.d(MRGSWrapper.LOG_TAG, "loadPromoBannersDidFinished");
    }
}
