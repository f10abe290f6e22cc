/* Stand-in for the vendor SDK's map type (the SDK is not served). */
package ru.mail.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {
}
