// Stand-in for the web-app launcher library's service: the binding browser, the host, gets a Binder.
package J;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class e_2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
