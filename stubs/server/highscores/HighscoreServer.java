/*
 * Stand-in for the game's high-score server (get_highscore.php and set_highscore.php), which is
 * not part of this project: it keeps the posted records in memory. The game reaches it through the
 * JVM's http.proxyHost / http.proxyPort. Start: java stubs/server/highscores/HighscoreServer.java PORT
 */
package highscores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighscoreServer {

    private static final String PATH = "/scores/wintergames2018android/";

    private final List<Map<String, String>> rows = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HighscoreServer scores = new HighscoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH + "set_highscore.php", scores::set);
        server.createContext(PATH + "get_highscore.php", scores::get);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    private static Map<String, String> fields(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private void set(HttpExchange ex) throws IOException {
        Map<String, String> row = fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 403;
        try {
            int score = Integer.parseInt(row.get("score"));
            int event = Integer.parseInt(row.get("eventtype"));
            if (Integer.parseInt(row.get("access_code")) == (9 * score * event) + 1892 + (score * 44)) {
                row.put("date", LocalDate.now().toString());
                synchronized (rows) {
                    rows.add(row);
                }
                status = 200;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        answer(ex, status, status == 200 ? "ok" : "refused");
    }

    private void get(HttpExchange ex) throws IOException {
        Map<String, String> query = fields(ex.getRequestURI().getRawQuery());
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (rows) {
            for (Map<String, String> row : rows) {
                if (row.get("eventtype").equals(query.get("eventtype")) && row.get("slope").equals(query.get("slope"))) {
                    found.add(row);
                }
            }
        }
        Comparator<Map<String, String>> byScore = Comparator.comparingInt(r -> Integer.parseInt(r.get("score")));
        found.sort("1".equals(query.get("goodlow")) ? byScore : byScore.reversed());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rows>");
        for (Map<String, String> row : found) {
            xml.append("<row>");
            for (String key : new String[] {"eventtype", "name", "date", "score", "country", "slope"}) {
                String text = row.get(key).replace("&", "&amp;").replace("<", "&lt;");
                xml.append('<').append(key).append('>').append(text).append("</").append(key).append('>');
            }
            xml.append("</row>");
        }
        answer(ex, 200, xml.append("</rows>").toString());
    }

    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
