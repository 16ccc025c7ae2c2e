/*
 * Keeps one Context in a static field for global lookup; the getter returns null until the setter
 * runs.
 */
package smc.ng;

import android.content.Context;

public class AndroidFactory {

    private static Context context = null;

    public static Context getApplicationContext() {
        return context;
    }

    public static void setApplicationContext(Context context) {
        AndroidFactory.context = context;
    }
}
