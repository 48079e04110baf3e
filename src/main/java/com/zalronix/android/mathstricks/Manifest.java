/*
 * Holds this app's C2D_MESSAGE permission name as a constant.
 */
package com.zalronix.android.mathstricks;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalronix.android.mathstricks.permission.C2D_MESSAGE";
    }
}
