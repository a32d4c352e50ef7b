// Stand-in for the app's server: /api/limitup from stubs/limitup.json, /api/user/me for users kept in
// memory. Run: java stubs/ApiServer.java PORT (0 for a free one; prints it)
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;

/**
 * Every reply is status 200 with hand-built JSON: limitUp wraps the file's text with the count and
 * largest value of its "boards" fields, and me updates per-user points in the shared map while
 * synchronized.
 */
public class ApiServer {
    /** Points, streak and the day of the last grant, by user. */
    static final Map<String, long[]> users = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/limitup", ex -> send(ex, limitUp()));
        server.createContext("/api/user/me", ex -> send(ex, me(ex.getRequestHeaders().getFirst("Cookie"))));
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static String limitUp() throws IOException {
        String items = Files.readString(Path.of("stubs/limitup.json"));
        Matcher boards = Pattern.compile("\"boards\"\\s*:\\s*(\\d+)").matcher(items);
        int total = 0, max = 0;
        while (boards.find()) {
            total++;
            max = Math.max(max, Integer.parseInt(boards.group(1)));
        }
        return "{\"overview\":{\"total\":" + total + ",\"max_board\":" + max + "},\"items\":" + items + "}";
    }

    static synchronized String me(String cookie) {
        Matcher m = Pattern.compile("pvc_user=([^;]+)").matcher(cookie == null ? "" : cookie);
        if (!m.find()) return "{\"ok\":false}";
        String user = m.group(1);
        long[] u = users.computeIfAbsent(user, k -> new long[3]);
        long today = LocalDate.now().toEpochDay();
        String grant = "";
        if (u[2] != today) {
            u[1] = u[2] == today - 1 ? u[1] + 1 : 1;
            u[2] = today;
            long bonus = u[1] % 7 == 0 ? 50 : 0;
            u[0] += 10 + bonus;
            grant = ",\"granted\":true,\"gained\":10" + (bonus > 0 ? ",\"bonus\":" + bonus : "");
        }
        String badge = u[0] >= 100 ? "高手" : "新手";
        return "{\"ok\":true,\"name\":\"" + user.substring(Math.max(0, user.length() - 4)) + "\",\"badge\":\"" + badge
                + "\",\"points\":" + u[0] + ",\"streak\":" + u[1] + grant + "}";
    }

    static void send(HttpExchange ex, String body) throws IOException {
        ex.sendResponseHeaders(200, 0);
        ex.getResponseBody().write(body.getBytes("UTF-8"));
        ex.close();
    }
}
