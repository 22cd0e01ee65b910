/*
 * Hands out one shared logger that writes to the Android log under a single tag.
 */
package com.pririzo.core.util;

import android.util.Log;

import com.pririzo.core.logger.ILogger;

public class YHFactory {
    private static final String TAG = "YHCore";

    private static final ILogger logger = new ILogger() {
        @Override
        public void debug(String format, Object... args) {
            Log.d(TAG, format(format, args));
        }

        @Override
        public void error(String format, Object... args) {
            Log.e(TAG, format(format, args));
        }
    };

    public static ILogger getLogger() {
        return logger;
    }

    private static String format(String format, Object... args) {
        // With no arguments the format is logged as it is, so a message with a literal % does not
        // make String.format throw.
        return args.length == 0 ? format : String.format(format, args);
    }
}
