/*
 * Reports the default time zone's raw offset from GMT in whole seconds and the default locale's
 * country code.
 */
package com.my.deviceinfo;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfoProxy
{
    public int getTimeZoneSecondsFromGMT ()
    {
        return TimeZone.getDefault ().getRawOffset() / 1000;
    }

    public String getCountryCode ()
    {
        return Locale.getDefault ().getCountry ();
    }
}
