/*
 * Holds the app's custom permission names as constants, each prefixed with the app package.
 */
package com.mv.kyshop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mv.kyshop.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.mv.kyshop.permission.JPUSH_MESSAGE";
    }
}
