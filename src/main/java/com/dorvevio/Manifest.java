/*
 * Holds the custom C2D_MESSAGE permission name as a constant for code.
 */
package com.dorvevio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorvevio.permission.C2D_MESSAGE";
    }
}
