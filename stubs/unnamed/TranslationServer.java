package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the online translation service the word tabs call (GET translate?key=..&lang=en-id
 * or id-en&text=..). It runs on 127.0.0.1 at a free port and translates word by word from a small
 * word list, leaving out words it doesn't know: {"code":200,"lang":"en-id","text":["..."]}.
 */
public class TranslationServer {
    private static final String[] WORDS = {"computer", "komputer", "window", "jendela",
            "teacher", "guru", "chair", "kursi", "table", "meja", "tree", "pohon", "friend", "teman",
            "big", "besar", "small", "kecil", "red", "merah", "good", "baik", "new", "baru"};
    private static final Map<String, Map<String, String>> LISTS = new HashMap<>();

    static {
        LISTS.put("en-id", new HashMap<String, String>());
        LISTS.put("id-en", new HashMap<String, String>());
        for (int i = 0; i < WORDS.length; i += 2) {
            LISTS.get("en-id").put(WORDS[i], WORDS[i + 1]);
            LISTS.get("id-en").put(WORDS[i + 1], WORDS[i]);
        }
    }

    private HttpServer server;

    public static TranslationServer start() throws IOException {
        TranslationServer t = new TranslationServer();
        t.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        t.server.createContext("/translate", TranslationServer::translate);
        t.server.start();
        return t;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The key parameter is parsed into params but never read, so a request with any key or none is
     * answered the same way, whereas the keyed online service this stands in for refuses a missing
     * or invalid key.
     */
    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String lang = params.get("lang");
        Map<String, String> list = LISTS.get(lang);
        int status = params.get("text") == null || list == null ? 400 : 200;
        String json = "{\"code\":400,\"message\":\"missing text or unknown lang\"}";
        if (status == 200) {
            StringBuilder out = new StringBuilder();
            for (String word : params.get("text").toLowerCase().split("\\s+")) {
                if (list.containsKey(word)) out.append(out.length() > 0 ? " " : "").append(list.get(word));
            }
            json = "{\"code\":200,\"lang\":\"" + lang + "\",\"text\":"
                    + (out.length() > 0 ? "[\"" + out + "\"]" : "[]") + "}";
        }
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
