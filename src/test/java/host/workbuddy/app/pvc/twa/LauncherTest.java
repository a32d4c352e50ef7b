package host.workbuddy.app.pvc.twa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void opensTheWebAppInPortrait() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://api.example/", view.getDataString());
    }

    @Test
    public void leavesOrientationOpenOnSdk26() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void delegationServiceBinds() {
        assertNotNull(Robolectric.buildService(DelegationService.class).create().get().onBind(new Intent()));
    }
}
