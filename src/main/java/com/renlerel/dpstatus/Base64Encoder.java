/*
 * Encodes bytes as Base64 with DEFAULT flags, which add line breaks.
 */
package com.renlerel.dpstatus;

import android.util.Base64;

public class Base64Encoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
