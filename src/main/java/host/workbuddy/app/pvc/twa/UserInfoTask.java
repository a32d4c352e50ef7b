/*
 * Background runnable that fetches the current user from /api/user/me, sending the login user as a
 * pvc_user cookie, and hands the outcome to a UserInfoUpdater on the UI thread. The refresh value
 * travels with the task so the updater can drop stale results. Defaults hold unless the reply has
 * ok true, and parsed separates a reply that was read from a network or parse failure.
 */
package host.workbuddy.app.pvc.twa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class UserInfoTask implements Runnable {
    final ShellActivity activity;
    final int refresh;

    UserInfoTask(ShellActivity activity, int refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        String serverName = "";
        String serverBadge = "";
        // -1 marks points as unknown; the updater then uses stored points.
        int serverPoints = -1;
        int gained = 0;
        int bonus = 0;
        int streak = 0;
        boolean parsed = false;
        try {
            URL url = new URL(ShellActivity.api() + "/api/user/me");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            String user = activity.getLoginUser();
            // Unlike LimitUpTask, an empty user still sends the cookie.
            if (user != null) conn.setRequestProperty("Cookie", "pvc_user=" + user);
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String ln;
                while ((ln = br.readLine()) != null) sb.append(ln);
            } finally {
                conn.disconnect();
            }

            JSONObject o = new JSONObject(sb.toString());
            if (o.optBoolean("ok")) {
                serverName = o.optString("name", "");
                serverBadge = o.optString("badge", "");
                serverPoints = o.optInt("points", -1);
                streak = o.optInt("streak", 0);
                // gained and bonus stay zero unless granted is true.
                if (o.optBoolean("granted")) {
                    gained = o.optInt("gained", 0);
                    bonus = o.optInt("bonus", 0);
                }
            }
            // Reached even when ok is false, so a valid reply without a name is treated as logged
            // out.
            parsed = true;
        } catch (Throwable ignore) {
        }
        // Posted outside the try so failures also reach the UI, with parsed false.
        activity.runOnUiThread(new UserInfoUpdater(this, serverName, serverBadge, serverPoints, gained, bonus, streak, parsed));
    }
}
