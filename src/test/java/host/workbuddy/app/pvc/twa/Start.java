/*
 * Launches the launcher and ShellActivity once, prints the address the launcher opens, then prints
 * five of the shell's texts. It relies on a fixed 3-second sleep instead of counting requests, so
 * slow responses may be missing from the output.
 */
package host.workbuddy.app.pvc.twa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The host's part of stubs/start.sh: starts both activities, prints what they show. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        System.out.println("LauncherActivity opens "
                + shadowOf(Robolectric.buildActivity(LauncherActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()).getNextStartedActivity().getData());
        ShellActivity shell = Robolectric.setupActivity(ShellActivity.class);
        Thread.sleep(3000);
        // Runs the UI updates that the background tasks posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.user_name, R.id.points, R.id.hint, R.id.limitup_total, R.id.limitup_max}) {
            System.out.println(((TextView) shell.findViewById(id)).getText());
        }
    }
}
