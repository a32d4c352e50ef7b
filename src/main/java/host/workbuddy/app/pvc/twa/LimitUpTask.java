/*
 * Background runnable that fetches limit-up data from /api/limitup under ShellActivity.api() and
 * reduces it to a total count and a maximum board value. It sends the login user as a pvc_user
 * cookie when one is stored. The two numbers go to the UI thread in a LimitUpUpdater, which writes
 * them into this task's two TextViews. Any failure, from network to JSON parsing, is swallowed and
 * the views keep their previous text.
 */
package host.workbuddy.app.pvc.twa;

import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

class LimitUpTask implements Runnable {
    final ShellActivity activity;
    final TextView totalView;
    final TextView maxBoardView;

    LimitUpTask(ShellActivity activity, TextView totalView, TextView maxBoardView) {
        this.activity = activity;
        this.totalView = totalView;
        this.maxBoardView = maxBoardView;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(ShellActivity.api() + "/api/limitup");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            String user = activity.getLoginUser();
            // A null or empty user sends no cookie.
            if (user != null && user.length() > 0) {
                conn.setRequestProperty("Cookie", "pvc_user=" + user);
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String ln;
                while ((ln = br.readLine()) != null) sb.append(ln);
            } finally {
                // The connection is closed even when reading throws.
                conn.disconnect();
            }
            JSONObject o = new JSONObject(sb.toString());
            JSONObject ov = o.optJSONObject("overview");
            int total = 0, maxBoard = 0;
            if (ov != null) {
                total = ov.optInt("total", 0);
                maxBoard = ov.optInt("max_board", 0);
            }
            // Falls back to the items array when the overview is missing or reports zero; e.g.
            // items with boards 2, 5 and 1 give total 3 and maxBoard 5, starting from any
            // max_board already read.
            if (total == 0) {
                JSONArray items = o.optJSONArray("items");
                total = items == null ? 0 : items.length();
                for (int i = 0; i < total; i++) {
                    maxBoard = Math.max(maxBoard, items.getJSONObject(i).optInt("boards", 0));
                }
            }
            activity.runOnUiThread(new LimitUpUpdater(this, total, maxBoard));
        } catch (Throwable ignore) {}
    }
}
