/*
 * Keeps the login state and the cached name, badge and points in the private "pvc" preferences,
 * and offers getters, savers and view setters for background tasks to call. onCreate binds the
 * views, starts a LimitUpTask thread at once, and starts a UserInfoTask through refresh only when
 * a phone number is stored. The login row toggles between signing out, which wipes the preferences
 * and resets the texts, and a phone dialog that stores the number and refreshes. refreshCounter is
 * raised by every refresh and every sign-out, and each UserInfoTask is given the value current at
 * its start.
 */
package host.workbuddy.app.pvc.twa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ResourceIds;

/** The day's limit-up overview and the user's name, badge and points; the login row signs in or out. */
public class ShellActivity extends Activity {
    TextView userNameView, pointsView, loginTitleView, loginSubView, hintView, badgeView;
    /**
     * Raised on every refresh and sign-out, so a task started before a sign-out holds a value that
     * no longer matches this field.
     */
    int refreshCounter;
    SharedPreferences prefs;

    /** The system property pvc.api overrides the server's address. */
    static String api() {
        // The property is read on every call, so setting it before a task runs is enough; without
        // it a fixed default address is used.
        return System.getProperty("pvc.api", "https://api.example");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell);
        prefs = getSharedPreferences("pvc", MODE_PRIVATE);
        userNameView = findViewById(ResourceIds.userNameId);
        pointsView = findViewById(ResourceIds.pointsId);
        loginTitleView = findViewById(ResourceIds.loginTitleId);
        loginSubView = findViewById(ResourceIds.loginSubId);
        hintView = findViewById(ResourceIds.hintId);
        badgeView = findViewById(R.id.badge);
        findViewById(R.id.login_row).setOnClickListener(v -> onLoginRow());
        // The overview fetch does not depend on login, so it runs on every launch.
        new Thread(new LimitUpTask(this, findViewById(R.id.limitup_total), findViewById(R.id.limitup_max))).start();
        if (getLoginUser() != null) refresh();
    }

    void refresh() {
        // Pre-increment, so the first task gets 1, and each later refresh gets one more than any
        // earlier token.
        new Thread(new UserInfoTask(this, ++refreshCounter)).start();
    }

    void onLoginRow() {
        // A stored "user" key means signed in, so tapping the row signs out.
        if (getLoginUser() != null) {
            clearLoginData();
            userNameView.setText("未登录");
            loginTitleView.setText("账号登录 / 注册");
            loginSubView.setText("用手机号登录后可看完整数据");
            // Changes the token without starting a task, so a fetch still in flight holds a stale
            // value.
            refreshCounter++;
            return;
        }
        EditText phone = new EditText(this);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this).setView(phone)
                .setPositiveButton("登录", (d, w) -> signIn(phone.getText().toString().trim())).show();
    }

    void signIn(String phone) {
        // The dialog trims the input first, so a blank entry such as " " arrives here as "" and
        // only sets the hint.
        if (phone.isEmpty()) {
            setHintText("请输入手机号");
            return;
        }
        // apply writes asynchronously, but later getString calls already see the new value.
        prefs.edit().putString("user", phone).apply();
        refresh();
    }

    String getLoginUser() {
        return prefs.getString("user", null);
    }

    String getUserName() {
        return prefs.getString("name", "");
    }

    String getBadge() {
        return prefs.getString("badge", "");
    }

    int getPoints() {
        return prefs.getInt("points", 0);
    }

    void saveName(String name) {
        prefs.edit().putString("name", name).apply();
    }

    void saveBadge(String badge) {
        prefs.edit().putString("badge", badge).apply();
    }

    void savePoints(int points) {
        prefs.edit().putInt("points", points).apply();
        // Updates the text only; visibility is controlled separately through setPointsVisible.
        pointsView.setText("积分：" + points);
    }

    void clearLoginData() {
        // clear removes every key in "pvc", including name, badge and points, so getUserName falls
        // back to "".
        prefs.edit().clear().apply();
        setPointsVisible(false);
        badgeView.setVisibility(View.GONE);
    }

    void setPointsVisible(boolean visible) {
        pointsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setHintText(String text) {
        hintView.setText(text);
    }

    void updateBadge(String name, String badge) {
        badgeView.setText(badge);
        // The badge shows only when both strings are non-empty; for example, name "" with badge
        // "老手" hides it.
        badgeView.setVisibility(name.isEmpty() || badge.isEmpty() ? View.GONE : View.VISIBLE);
    }

    CharSequence styledText(String before, String number, String after, int color) {
        SpannableStringBuilder text = new SpannableStringBuilder(before).append(number);
        // The colour covers only the number; with before "今日 " and number "5", the span runs from
        // 3 to 4 and the appended after-text stays unstyled.
        text.setSpan(new ForegroundColorSpan(color), before.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text.append(after);
    }

    void showPointsDialog(int gained, int bonus, int total, int streak) {
        // A check-in that granted nothing shows no dialog.
        if (gained == 0 && bonus == 0) return;
        new AlertDialog.Builder(this).setMessage("签到获得 " + gained + " 积分，奖励 " + bonus + " 积分\n当前积分："
                + total + "\n已连续签到 " + streak + " 天").show();
    }
}
