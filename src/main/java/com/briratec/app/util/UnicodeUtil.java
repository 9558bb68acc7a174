package com.briratec.app.util;

public class UnicodeUtil {

    /**
     * Convert an integer to a one-character String by casting it to a char.
     * Values above 0xFFFF are truncated to their low 16 bits.
     *
     * @param i character value as a decimal integer
     * @return String holding the single char for i
     */
    public static String getCharFromInt(int i){
        // For example 0x1F600 becomes 0xF600; supplementary code points are not turned into
        // surrogate pairs.
        return Character.toString((char) i);
    }
}
