/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.quavovel.sdec;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quavovel.sdec.permission.C2D_MESSAGE";
    }
}
