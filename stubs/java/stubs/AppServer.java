/*
 * Stand-in for the app's server (the dataservice41 web service, the main page, the zip web app and
 * the upload receiver), for tests and the start run: a small HTTP server on 127.0.0.1 that answers
 * from stubs/data/server.json. Its answers are plain JSON, which Singleton.AES256 passes through
 * when the app has no dbvalley key.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {

    private final HttpServer server;
    private final JSONObject data;
    /** What the server was asked, in order: the path's last part and the form body. */
    public final List<String> requests = new ArrayList<>();
    /** The bodies of the uploads received. */
    public final List<byte[]> uploads = new ArrayList<>();

    public AppServer(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (this) {
            requests.add(name + " " + new String(body, StandardCharsets.UTF_8));
        }
        byte[] answer;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/dataservice41/")) {
            if (name.equals("GetExecuteMenuInfo")) {
                JSONObject menus = data.getJSONObject("menus");
                String menuNo = form(new String(body, StandardCharsets.UTF_8)).get("menuNo");
                JSONObject menu = menus.optJSONObject(menuNo == null ? "" : menuNo);
                answer = (menu == null ? "{\"V0\":\"False\"}" : menu.toString().replace("{server}", url())).getBytes(StandardCharsets.UTF_8);
            } else if (data.has(name)) {
                answer = data.getJSONObject(name).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } else if (name.equals("webapp.zip")) {
            answer = webAppZip();
            type = "application/zip";
        } else if (name.equals("upload")) {
            synchronized (this) {
                uploads.add(body);
            }
            answer = ("{\"SIZE\":" + body.length + "}").getBytes(StandardCharsets.UTF_8);
        } else {
            String page = data.getJSONObject("pages").optString(name.isEmpty() ? "index.html" : name, null);
            if (page == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer = page.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=local-session");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The web app: every page of the data file, zipped. */
    private byte[] webAppZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONObject pages = data.getJSONObject("pages");
            for (java.util.Iterator<String> it = pages.keys(); it.hasNext(); ) {
                String page = it.next();
                zip.putNextEntry(new ZipEntry(page));
                zip.write(pages.getString(page).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
