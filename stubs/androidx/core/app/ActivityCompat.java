// Stand-in for androidx.core's ActivityCompat (androidx is not served here): the two calls that
// ComUtil makes, handed on to the platform.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
    /**
     * Unlike androidx, this stub has no null check; androidx throws on a null permission.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
