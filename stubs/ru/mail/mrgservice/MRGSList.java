/* Stand-in for the vendor SDK's list type (the SDK is not served). */
package ru.mail.mrgservice;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object> {
}
