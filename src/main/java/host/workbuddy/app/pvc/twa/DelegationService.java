/*
 * Subclasses the androidbrowserhelper DelegationService; onCreate only calls the superclass.
 */
package host.workbuddy.app.pvc.twa;

public class DelegationService extends com.google.androidbrowserhelper.trusted.DelegationService {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
