package com.pririzo.core.device;

/**
 * Stand-in for the sign-in service's device bridge, which is not rebuilt here: nobody is signed
 * in, so there is no token and the library sends no token header.
 */
public class Reflection {
    public static String getToken() {
        return null;
    }
}
