package host.workbuddy.app.pvc.twa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellActivityTest {
    static final Map<String, String> bodies = new HashMap<>();
    static final List<String> cookies = new CopyOnWriteArrayList<>();
    static volatile long delay;

    @BeforeClass
    public static void startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            String path = ex.getRequestURI().getPath();
            cookies.add(path + " " + ex.getRequestHeaders().getFirst("Cookie"));
            byte[] body = bodies.getOrDefault(path, "").getBytes("UTF-8");
            ex.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("pvc.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pvc", 0);
    }

    /** Launches the screen with these server bodies (none: status 500) and lets n fetches finish. */
    ShellActivity launch(String limitUp, String me, int n) throws Exception {
        ShellActivity activity = start(limitUp, me);
        settle(n);
        return activity;
    }

    ShellActivity start(String limitUp, String me) {
        bodies.clear();
        cookies.clear();
        if (limitUp != null) bodies.put("/api/limitup", limitUp);
        if (me != null) bodies.put("/api/user/me", me);
        return Robolectric.setupActivity(ShellActivity.class);
    }

    void settle(int requests) throws Exception {
        for (int i = 0; i < 100 && cookies.size() < requests; i++) Thread.sleep(50);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(ShellActivity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOverviewWithoutACookieWhenSignedOut() throws Exception {
        ShellActivity a = launch("{\"overview\":{\"total\":5,\"max_board\":4}}", null, 1);
        assertEquals("今日 5 家", text(a, R.id.limitup_total));
        assertEquals("最高 4 板", text(a, R.id.limitup_max));
        Spanned total = (Spanned) ((android.widget.TextView) a.findViewById(R.id.limitup_total)).getText();
        ForegroundColorSpan span = total.getSpans(0, total.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFE5372B, span.getForegroundColor());
        assertEquals("5", total.subSequence(total.getSpanStart(span), total.getSpanEnd(span)).toString());
        assertEquals(List.of("/api/limitup null"), cookies);
    }

    @Test
    public void countsItemsWhenTheOverviewIsMissing() throws Exception {
        ShellActivity a = launch("{\"items\":[{\"boards\":1},{\"boards\":3},{\"boards\":2}]}", null, 1);
        assertEquals("今日 3 家", text(a, R.id.limitup_total));
        assertEquals("最高 3 板", text(a, R.id.limitup_max));
    }

    @Test
    public void signedInUserIsShownWithTheGrantedPoints() throws Exception {
        prefs().edit().putString("user", "13800005678").commit();
        ShellActivity a = launch(null, "{\"ok\":true,\"name\":\"5678\",\"badge\":\"新手\",\"points\":12,\"streak\":1,\"granted\":true,\"gained\":5}", 2);
        assertEquals("", text(a, R.id.limitup_total));
        assertTrue(cookies.contains("/api/limitup pvc_user=13800005678"));
        assertEquals("用户5678", text(a, R.id.user_name));
        assertEquals("积分：12", text(a, R.id.points));
        assertEquals(View.VISIBLE, a.findViewById(R.id.badge).getVisibility());
        assertEquals("退出登录", text(a, R.id.login_title));
        assertEquals("退出后可换其他账号登录", text(a, R.id.login_sub));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("签到获得 5 积分"));
    }

    @Test
    public void invalidLoginClearsTheData() throws Exception {
        prefs().edit().putString("user", "1").putString("name", "0001").commit();
        ShellActivity a = launch(null, "{\"ok\":false}", 2);
        assertNull(a.getLoginUser());
        assertEquals("", a.getUserName());
        assertEquals("未登录", text(a, R.id.user_name));
        assertEquals("登录已失效，请重新登录", text(a, R.id.hint));
    }

    @Test
    public void failedFetchShowsTheSavedUser() throws Exception {
        prefs().edit().putString("user", "1").putString("name", "1234").putString("badge", "老手").commit();
        ShellActivity a = launch(null, null, 2);
        assertEquals("用户1234", text(a, R.id.user_name));
        assertEquals("老手", text(a, R.id.badge));
        assertEquals(View.VISIBLE, a.findViewById(R.id.badge).getVisibility());
        assertEquals("退出登录", text(a, R.id.login_title));
        assertEquals("1", a.getLoginUser());
    }

    @Test
    public void missingPointsShowTheStoredPoints() throws Exception {
        prefs().edit().putString("user", "1").putInt("points", 30).commit();
        ShellActivity a = launch(null, "{\"ok\":true,\"name\":\"0001\"}", 2);
        assertEquals("积分：30", text(a, R.id.points));
        assertEquals(View.VISIBLE, a.findViewById(R.id.points).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    void signIn(ShellActivity a, String phone) {
        a.findViewById(R.id.login_row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(phone);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signsInWithAPhoneNumber() throws Exception {
        ShellActivity a = launch(null, "{\"ok\":true,\"name\":\"1234\"}", 1);
        signIn(a, " ");
        assertEquals("请输入手机号", text(a, R.id.hint));
        assertNull(a.getLoginUser());
        signIn(a, "13800001234");
        settle(2);
        assertTrue(cookies.contains("/api/user/me pvc_user=13800001234"));
        assertEquals("用户1234", text(a, R.id.user_name));
    }

    @Test
    public void signingOutDropsTheFetchInFlight() throws Exception {
        prefs().edit().putString("user", "1").putString("name", "0001").commit();
        delay = 500;
        ShellActivity a = start(null, "{\"ok\":true,\"name\":\"0001\"}");
        a.findViewById(R.id.login_row).performClick();
        settle(2);
        delay = 0;
        assertNull(a.getLoginUser());
        assertEquals("未登录", text(a, R.id.user_name));
        assertEquals("账号登录 / 注册", text(a, R.id.login_title));
        assertEquals("用手机号登录后可看完整数据", text(a, R.id.login_sub));
    }
}
