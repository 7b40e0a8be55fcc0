/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.dormetix.arkarcy.echat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dormetix.arkarcy.echat.permission.C2D_MESSAGE";
    }
}
