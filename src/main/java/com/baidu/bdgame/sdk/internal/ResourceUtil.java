/*
 * Looks up a string resource by its name at run time. An unknown name gives id 0, for which
 * getString throws Resources.NotFoundException.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.Context;

public class ResourceUtil {

    /** The app's string resource of that name. */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

}
