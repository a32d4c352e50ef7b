/*
 * Extends the androidbrowserhelper launcher activity, keeping its launching URL and choosing the
 * screen orientation by platform level after the superclass has created the activity.
 */
package host.workbuddy.app.pvc.twa;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

public class LauncherActivity extends com.google.androidbrowserhelper.trusted.LauncherActivity {

    /**
     * Returns the superclass URL unchanged.
     */
    @Override
    protected Uri getLaunchingUrl() {
        return super.getLaunchingUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass setup runs first, so the orientation request is applied afterwards.
        super.onCreate(savedInstanceState);
        // Android 8.1（API 27）及以上固定竖屏，更低版本不限制方向
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
