/*
 * Stand-in for the servers the app fetches from and that can't be had here: YouTube
 * (www.youtube.com, youtu.be, i.ytimg.com), Instagram, Facebook, TikTok, and the link API at
 * api.example. stubs/hosts points those names at 127.0.0.1, where this HTTPS server answers on
 * port 443 with the self-signed certificate that scripts/build.sh makes (target/sites.p12, which
 * the JVM also trusts). Pages come from a folder: https://HOST/PATH?QUERY is the file
 * FOLDER/HOST/PATH?QUERY ("index.html" for a path ending in "/"); no file gives 404.
 * The link API (https://api.example/souncloudapi.php?url=PAGE) does that API's work: it reads
 * PAGE from the same folder and answers JSON with "title", "thumbnail" and "links" (one entry
 * whose "url" is the page's video), from the page's og:title, og:image and og:video tags.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {
    private final File root;
    private final HttpsServer server;

    /** Serves root's pages on 127.0.0.1:443 until stop(). */
    public SiteServer(File root) throws Exception {
        this.root = root;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        byte[] body;
        String type;
        if (host.equals("api.example") && uri.getPath().equals("/souncloudapi.php")) {
            body = linkApi(uri.getRawQuery());
            type = "application/json";
        } else {
            File file = page(host, uri.getRawPath(), uri.getRawQuery());
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            type = contentType(file.getName());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private File page(String host, String path, String query) {
        String name = path.endsWith("/") ? path + "index.html" : path;
        return new File(new File(root, host), name + (query == null ? "" : "?" + query));
    }

    private static String contentType(String name) {
        String lower = name.replaceFirst("\\?.*", "").toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".json")) return "application/json";
        return "text/html; charset=utf-8";
    }

    /** The link API's answer for the page its url parameter names, or null when there is none. */
    private byte[] linkApi(String query) throws IOException {
        String url = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("url=")) {
                url = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        URI pageUri = URI.create(url == null ? "" : url);
        if (pageUri.getHost() == null) {
            return null;
        }
        File file = page(pageUri.getHost(), pageUri.getRawPath(), pageUri.getRawQuery());
        if (!file.isFile()) {
            return null;
        }
        Document doc = Jsoup.parse(file, "UTF-8");
        JSONArray links = new JSONArray();
        try {
            String video = og(doc, "video");
            if (video != null) {
                links.put(new JSONObject().put("url", video));
            }
            return new JSONObject().put("title", og(doc, "title")).put("thumbnail", og(doc, "image"))
                    .put("links", links).toString().getBytes(StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static String og(Document doc, String property) {
        Element tag = doc.selectFirst("meta[property=og:" + property + "]");
        return tag == null ? null : tag.attr("content");
    }
}
