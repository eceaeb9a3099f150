/*
 * Android debug logging behind one static switch; messages logged while the switch is off are
 * dropped, not saved for later.
 */
package unnamed;

import android.util.Log;

/**
 * Debug log that writes only while enabled.
 */
public class AppLogger {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        AppLogger.enabled = enabled;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
