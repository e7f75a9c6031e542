// Stand-in for the PictureSelector 2.x SDK's ValueOf: value to string.
package com.luck.picture.lib.tools;

public final class ValueOf {

    public static String toString(Object o) {
        return String.valueOf(o);
    }
}
