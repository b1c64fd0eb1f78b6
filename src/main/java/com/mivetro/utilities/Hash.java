/*
 * Turns a string into its MD5 digest as hex text, returning null if the digest or encoding step
 * throws.
 */
package com.mivetro.utilities;

import java.security.MessageDigest;

public class Hash {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String hashMD5(String value)
    {
        String hashValue = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(value.getBytes("UTF-8"));

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps two with any
                // leading zero: byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            hashValue = sb.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return hashValue;
    }
}
