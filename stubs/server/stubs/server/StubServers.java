package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for every HTTP service the app calls. One set of paths is served on port 80, port 82 and
 * (with the key store at -Dstub.store / -Dstub.pass) HTTPS port 443; the host names reach this machine
 * through the hosts file given with -Djdk.net.hosts.file:
 * <ul>
 * <li>/servicio/, /subida/ - the app's web service (AppService; app.forecast.example, app.weather-app.example,
 * api.weather-app.example, app.weather-service.example, https app.weather-alerts.example)</li>
 * <li>/Service1.asmx/ - the climate service (ClimateService; apps.forecast.example:82)</li>
 * <li>/maps/api/geocode/json - reverse geocoding (ClimateService; https maps.googleapis.com)</li>
 * <li>/WebServices/ - the ad service (AdService; secure.adservice.example)</li>
 * <li>pictures: uploads under /subida/, placeholders under /imagenes/, /WebServices/banners/ and
 * /{id}/picture (graph.facebook.com)</li>
 * </ul>
 */
public final class StubServers {

    private static boolean started;

    private StubServers() {
    }

    /** The loopback address the hosts file points the app's host names at (-Dstub.ip, default loopback). */
    private static InetAddress address() throws IOException {
        String ip = System.getProperty("stub.ip");
        return ip == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(ip);
    }

    /**
     * Starts the servers once per JVM. A port already bound (by an earlier class loader's copy of this
     * class, e.g. another Robolectric sandbox) is left to the server holding it.
     */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        started = true;
        AppService app = new AppService();
        ClimateService climate = new ClimateService();
        AdService ads = new AdService();
        for (int port : new int[] {80, 82, 443}) {
            HttpServer server;
            try {
                server = port == 443 ? https() : HttpServer.create(new InetSocketAddress(address(), port), 0);
            } catch (BindException e) {
                continue;
            }
            if (server == null) {
                continue;
            }
            server.createContext("/servicio/", wrap("app", app::servicio));
            server.createContext("/subida/", wrap("app", ex -> {
                if (ex.getRequestMethod().equals("POST")) {
                    app.subida(ex);
                } else {
                    app.picture(ex);
                }
            }));
            server.createContext("/imagenes/", wrap("pictures", app::picture));
            server.createContext("/WebServices/banners/", wrap("pictures", app::picture));
            server.createContext("/WebServices/", wrap("ads", ads::handle));
            server.createContext("/Service1.asmx/", wrap("climate", climate::asmx));
            server.createContext("/maps/api/geocode/json", wrap("geocode", climate::geocode));
            server.createContext("/", wrap("pictures", app::picture));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** The HTTPS server on 443, or null when no key store is named. */
    private static HttpServer https() throws IOException {
        String store = System.getProperty("stub.store");
        if (store == null) {
            System.err.println("stub servers: no -Dstub.store, no HTTPS on 443");
            return null;
        }
        try (FileInputStream in = new FileInputStream(store)) {
            char[] pass = System.getProperty("stub.pass", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            return server;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stub key store " + store, e);
        }
    }

    /**
     * A failing request still gets HTTP 200 with a JSON object, as the app's JSON readers need. With the
     * system property stub.down naming the service (app, climate, geocode, ads, pictures), or the first path
     * segment under it (a verb such as perfil), that service or request is out and answers 503 (the app's
     * failure paths). -Dstub.delay=ms holds each answer back that long (a slow network).
     */
    private static HttpHandler wrap(String service, HttpHandler h) {
        return ex -> {
            try {
                Thread.sleep(Long.getLong("stub.delay", 0));
                String down = System.getProperty("stub.down");
                if (service.equals(down) || Http.segments(ex)[0].equals(down)) {
                    Http.send(ex, 503, "text/plain", "service unavailable".getBytes());
                    return;
                }
                h.handle(ex);
            } catch (Exception e) {
                System.err.println("stub servers: " + ex.getRequestURI() + ": " + e);
                Http.json(ex, Http.obj("respuesta", "0", "error", String.valueOf(e)));
            } finally {
                ex.close();
            }
        };
    }

    /** Starts the servers and blocks. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers on ports 80, 82" + (System.getProperty("stub.store") != null ? ", 443" : ""));
        Thread.currentThread().join();
    }
}
