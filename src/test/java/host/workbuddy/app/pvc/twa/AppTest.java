/*
 * Runs ShellActivity and the launcher under Robolectric against a local HttpServer, whose free
 * port is written into pvc.api before any activity starts. Each test calls start, which seeds
 * preferences, sets the per-path response bodies, launches the activity and then calls settle.
 * settle waits until the server has logged the expected number of requests, then drains the main
 * looper so that UI updates posted by the background tasks run. The server logs each request's
 * path together with its Cookie header, and a test checks that log to see which fetches carried
 * which user.
 */
package host.workbuddy.app.pvc.twa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.os.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Read on server threads and replaced by each start, hence volatile.
     */
    static volatile Map<String, String> bodies;
    /**
     * Server threads append while the test thread reads and clears it.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A value of 0 makes parkNanos return at once; only the sign-out test sets a delay, and it
     * resets the value afterwards because the field is static.
     */
    static volatile long delayNanos;
    ShellActivity shell;

    @BeforeClass
    public static void startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            LockSupport.parkNanos(delayNanos);
            String path = ex.getRequestURI().getPath();
            requests.add(path + " " + ex.getRequestHeaders().getFirst("Cookie"));
            byte[] body = bodies.get(path).getBytes("UTF-8");
            // An empty body gives status 500, so "" in bodies stands for a failed fetch.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 500, 0);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("pvc.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    void start(String user, String limitUp, String me, int fetches) throws Exception {
        // commit writes synchronously, so the activity created next already sees a signed-in user
        // with cached name "1234", badge "老手" and 30 points.
        if (user != null) RuntimeEnvironment.getApplication().getSharedPreferences("pvc", Context.MODE_PRIVATE).edit()
                .putString("user", user).putString("name", "1234").putString("badge", "老手").putInt("points", 30).commit();
        requests.clear();
        // Must be set before setupActivity, because onCreate starts its fetch threads immediately.
        bodies = Map.of("/api/limitup", limitUp, "/api/user/me", me);
        shell = Robolectric.setupActivity(ShellActivity.class);
        settle(fetches);
    }

    void settle(int fetches) throws Exception {
        // Polls for up to 100 × 50 ms = 5 s until the expected requests have arrived, then allows
        // 300 ms for their responses to be handled.
        for (int i = 0; i < 100 && requests.size() < fetches; i++) Thread.sleep(50);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String texts(int... ids) {
        String s = "";
        // The texts are joined with spaces and the result is trimmed, so an empty first view
        // leaves no leading space; with an empty overview, (limitup_total, points) reads "积分：30".
        for (int id : ids) s += " " + ((TextView) shell.findViewById(id)).getText();
        return s.trim();
    }

    void signIn(String phone) {
        shell.findViewById(R.id.login_row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(phone);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensTheWebAppInPortraitAboveSdk26AndTheServiceBinds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertNotNull(Robolectric.buildService(DelegationService.class).create().get().onBind(new Intent()));
        Intent launch = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.getRequestedOrientation());
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://api.example/", view.getAction() + " " + view.getData());
        // SDK_INT is a static field that outlives this test, so it is restored at the end.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                Robolectric.buildActivity(LauncherActivity.class, launch).setup().get().getRequestedOrientation());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }

    @Test
    public void limitUpOverviewIsShownOrCountedFromTheItems() throws Exception {
        // No user is stored, so only the overview is fetched; it is logged with a null cookie.
        start(null, "{'overview':{'total':5,'max_board':4}}", "", 1);
        assertEquals("今日 5 家 最高 4 板", texts(R.id.limitup_total, R.id.limitup_max));
        Spanned total = (Spanned) ((TextView) shell.findViewById(R.id.limitup_total)).getText();
        // The characters "今日 " span indexes 0 to 2, so the number "5" sits at index 3, where the
        // coloured span must be.
        assertEquals(0xFFE5372B, total.getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(List.of("/api/limitup null"), requests);
        // Without an overview, the counts come from the items: 3 entries whose highest boards
        // value is 3.
        start(null, "{'items':[{'boards':1},{'boards':3},{'boards':2}]}", "", 1);
        assertEquals("今日 3 家 最高 3 板", texts(R.id.limitup_total, R.id.limitup_max));
    }

    @Test
    public void userInfoWithoutPointsOrInvalidOrFailed() throws Exception {
        // Two requests are expected, the overview and /api/user/me; the overview fails, so only
        // the cached 30 points show, and no dialog appears because nothing was granted.
        start("138", "", "{'ok':true,'name':'5678'}", 2);
        assertTrue(requests.contains("/api/limitup pvc_user=138"));
        assertEquals("积分：30", texts(R.id.limitup_total, R.id.points));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A failed user fetch leaves the cached name and badge on screen.
        start("138", "", "", 2);
        assertEquals("用户1234 老手 退出登录", texts(R.id.user_name, R.id.badge, R.id.login_title));
        assertTrue(shell.findViewById(R.id.badge).isShown());
        start("138", "", "{'ok':false}", 2);
        assertEquals("未登录 登录已失效，请重新登录", texts(R.id.user_name, R.id.hint));
        // After the wipe, getLoginUser is null and getUserName is "", which concatenate to "null".
        assertEquals(null + "", shell.getLoginUser() + shell.getUserName());
    }

    @Test
    public void signingInWithAPhoneNumberShowsTheUser() throws Exception {
        start(null, "", "{'ok':true,'name':'5678','badge':'新手','points':12,'granted':true,'gained':5}", 1);
        signIn(" ");
        assertEquals("请输入手机号", texts(R.id.hint));
        assertNull(shell.getLoginUser());
        // The overview request was already counted in start, so settle(2) waits only for the new
        // user fetch.
        signIn("13800001234");
        settle(2);
        assertTrue(requests.contains("/api/user/me pvc_user=13800001234"));
        assertEquals("用户5678 新手 积分：12 退出登录", texts(R.id.user_name, R.id.badge, R.id.points, R.id.login_title));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("获得 5 积分"));
    }

    @Test
    public void signingOutDropsTheFetchInFlight() throws Exception {
        // Delays the response by 500 ms so that the sign-out click lands while the fetch is still
        // pending; start waits for 0 fetches so it returns before then.
        delayNanos = 500_000_000;
        start("138", "", "{'ok':true,'name':'5678'}", 0);
        shell.findViewById(R.id.login_row).performClick();
        settle(2);
        delayNanos = 0;
        assertNull(shell.getLoginUser());
        // The late response must leave the signed-out texts and the empty preferences untouched.
        assertEquals("未登录 账号登录 / 注册", texts(R.id.user_name, R.id.login_title));
    }
}
