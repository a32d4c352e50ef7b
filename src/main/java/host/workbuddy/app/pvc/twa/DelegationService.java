package host.workbuddy.app.pvc.twa;

import J.e_2;

/**
 * onCreate only forwards to the superclass; no extra setup happens here.
 */
public class DelegationService extends e_2 {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
