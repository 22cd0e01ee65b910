package com.ipaynow.plugin.log;

/**
 * Stand-in for the Ipaynow plug-in's log switch.
 */
public class LogUtils {
    public static boolean S;
}
