package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the support library's ActivityCompat (not served by any registry); only the member
 * the card calls, handed on to the framework.
 */
public class ActivityCompat extends ContextCompat {
    /**
     * Unlike the support library, this has no branch for API levels below 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
