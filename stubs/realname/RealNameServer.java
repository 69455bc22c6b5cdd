package realname;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's real-name server, which is not rebuilt here: a small HTTP server on this
 * machine that keeps records by uid. POST /query {"uid"} answers the uid's record, or status "0"
 * for a uid it doesn't know. POST /submit {"uid", "canlId", "rawData"} with both values given
 * stores and answers status "1", level 1 and the uid as user key; anything else answers 400.
 */
public class RealNameServer {

    private final Map<String, String> records = new ConcurrentHashMap<String, String>();

    private final HttpServer server;

    /** Serves at the host and port of url, the address that AuthApi is given. */
    public RealNameServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String body;
                try {
                    JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8")
                            .useDelimiter("\\A").next());
                    String uid = request.getString("uid");
                    String path = exchange.getRequestURI().getPath();
                    if ("/query".equals(path)) {
                        body = records.containsKey(uid) ? records.get(uid)
                                : new JSONObject().put("status", "0").toString();
                    } else if ("/submit".equals(path) && request.optString("canlId").length() > 0
                            && request.optString("rawData").length() > 0) {
                        body = new JSONObject().put("status", "1").put("level", 1).put("userKey", uid).toString();
                        records.put(uid, body);
                    } else {
                        status = 400;
                        body = "Both values are needed for real-name authentication";
                    }
                } catch (JSONException | RuntimeException e) {
                    status = 400;
                    body = "Bad request: " + e.getMessage();
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
