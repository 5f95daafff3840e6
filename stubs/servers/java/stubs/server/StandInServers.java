// 바깥 서버 대역들을 켜고 끈다: 버전 서버(8888), its.yeosu.go.kr HTTPS(443), its.yeosu.go.kr·apis.data.go.kr HTTP(80),
// mbis.yeosu.go.kr HTTPS(8286). 모두 127.0.0.1 에서 돌고, stubs/hosts 가 그 이름들을 127.0.0.1 로 보낸다.
package stubs.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {
    private static final String VERSION = "version", CITY_HTTPS = "cityHttps", HTTP = "http", TRANSFER = "transfer";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Map<String, HttpServer> sServers = new HashMap<>();

    private StandInServers() {
    }

    public static void startAll() {
        if (handOver("startAll")) return;
        startVersion();
        startCityHttps();
        startHttp();
        startTransfer();
    }

    public static void stopAll() {
        if (handOver("stopAll")) return;
        stopVersion();
        stopCityHttps();
        stopHttp();
        stopTransfer();
    }

    public static void startVersion() {
        if (!handOver("startVersion")) start(VERSION, 8888, false, VersionServer::addContexts);
    }

    public static void stopVersion() {
        if (!handOver("stopVersion")) stop(VERSION);
    }

    public static void startCityHttps() {
        if (!handOver("startCityHttps")) start(CITY_HTTPS, 443, true, CityServer::addHttpsContexts);
    }

    public static void stopCityHttps() {
        if (!handOver("stopCityHttps")) stop(CITY_HTTPS);
    }

    // 80 번은 경로로 나눈다: /bus/ 는 its.yeosu.go.kr, /1613000/ 은 apis.data.go.kr
    public static void startHttp() {
        if (!handOver("startHttp")) start(HTTP, 80, false, s -> {
            CityServer.addHttpContexts(s);
            PublicApiServer.addContexts(s);
        });
    }

    public static void stopHttp() {
        if (!handOver("stopHttp")) stop(HTTP);
    }

    public static void startTransfer() {
        if (!handOver("startTransfer")) start(TRANSFER, 8286, true, TransferServer::addContexts);
    }

    public static void stopTransfer() {
        if (!handOver("stopTransfer")) stop(TRANSFER);
    }

    /**
     * Robolectric loads test classes again in each sandbox's class loader; the servers live once per JVM in the
     * copy the system class loader holds, so every call is handed to it (false when this is that copy).
     */
    private static boolean handOver(String method) {
        Class<?> c;
        try {
            c = ClassLoader.getSystemClassLoader().loadClass(StandInServers.class.getName());
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (c == StandInServers.class) return false;
        try {
            c.getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    private static synchronized void start(String name, int port, boolean https, Consumer<HttpServer> contexts) {
        if (sServers.containsKey(name)) return;
        try {
            InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
            HttpServer server;
            if (https) {
                HttpsServer s = HttpsServer.create(address, 0);
                s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                server = s;
            } else {
                server = HttpServer.create(address, 0);
            }
            contexts.accept(server);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in " + name);
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServers.put(name, server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized void stop(String name) {
        HttpServer server = sServers.remove(name);
        if (server != null) server.stop(0);
    }

    // JDK 자신의 TLS (Robolectric 이 앞에 넣는 Conscrypt 가 아니라) 로 server.p12 의 인증서를 내민다
    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(new File(StandInData.DIR, "server.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
