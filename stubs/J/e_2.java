package J;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the web-app launcher library's delegation service, which no registry here serves.
 * The browser, the host, binds to it and gets a Binder.
 */
public class e_2 extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
