/*
 * Starts a screen with custom enter and exit animations, overriding the transition right after
 * starting it, and can finish the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityNavigator {

    /**
     * Starts the intent with the two animations, and finishes the caller when finish is true.
     */
    public static void navigate(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) {
            activity.finish();
        }
    }
}
