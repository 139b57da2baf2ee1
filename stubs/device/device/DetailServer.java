package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the card's detail server: HTTPS on 127.0.0.1:443 with a self-signed certificate
 * for music.example. It answers /card/v2/detail.do with the JSON of a data file and serves the
 * image files of its folder under /img/. Its folder is the system property server.dir.
 */
public final class DetailServer {
    private static final char[] PASSWORD = "cardtest".toCharArray();
    private final Path dir = Paths.get(System.getProperty("server.dir", "stubs/server"));
    private HttpsServer server;
    private volatile String dataFile = "detail.json";
    private volatile String lastImei;
    private volatile int requests;

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        warmUp(ssl);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/card/v2/detail.do", this::detail);
        server.createContext("/img/", exchange -> {
            Path file = dir.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            boolean found = Files.isRegularFile(file);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
    }

    /**
     * The JDK's TLS tables are built once per JVM and ask the first security provider for EC
     * parameters; Robolectric puts Conscrypt first, which cannot give them all. So the first
     * TLS engine is made while Conscrypt is out of the list.
     */
    private static void warmUp(SSLContext ssl) {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                Security.removeProvider("Conscrypt");
                try {
                    ssl.createSSLEngine();
                } finally {
                    Security.insertProviderAt(providers[i], i + 1);
                }
                return;
            }
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Picks the data file (in the server's folder) that the next detail requests answer with. */
    public void setDataFile(String name) {
        dataFile = name;
    }

    public int requests() {
        return requests;
    }

    public String lastImei() {
        return lastImei;
    }

    private void detail(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals("imei")) {
                lastImei = URLDecoder.decode(keyValue[1], "UTF-8");
            }
        }
        requests++;
        reply(exchange, 200, Files.readAllBytes(dir.resolve(dataFile)));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
