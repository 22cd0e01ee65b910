/*
 * Resolves resource ids by name at run time, e.g. type "id" and name "pay_items" as the dialog
 * test does.
 */
package com.pririzo.core.util;

import android.content.Context;

public class ResUtils {
    /**
     * Looks a resource up by type and name in the app's package; 0 when there is none.
     */
    public static int getResourseId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
