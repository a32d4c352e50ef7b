/*
 * Application subclass whose onCreate only calls the superclass, adding nothing.
 */
package host.workbuddy.app.pvc.twa;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
