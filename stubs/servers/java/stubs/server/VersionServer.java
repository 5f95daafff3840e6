// 앱 제작자의 버전 서버 http://ysbus-server.example:8888 의 대역: /ysbus/version 의 버전 JSON 과
// 그 JSON 이 가리키는 버스 DB 파일(/ysbus/db/, /ysbus/db2/)을 stubs/servers/data 에서 내준다.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class VersionServer {
    static void addContexts(HttpServer server) {
        server.createContext("/ysbus/version", ex -> sendFile(ex, "version.json", "application/json; charset=UTF-8"));
        server.createContext("/ysbus/db/", ex -> sendDb(ex, "/ysbus/db/"));
        server.createContext("/ysbus/db2/", ex -> sendDb(ex, "/ysbus/db2/"));
    }

    private static void sendDb(HttpExchange ex, String prefix) throws IOException {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        sendFile(ex, name.contains("/") ? "" : name, "application/octet-stream");
    }

    private static void sendFile(HttpExchange ex, String name, String type) throws IOException {
        File f = new File(StandInData.DIR, name);
        if (name.isEmpty() || !f.isFile()) {
            StandInData.send(ex, 404, "text/plain", new byte[0]);
        } else {
            StandInData.send(ex, 200, type, Files.readAllBytes(f.toPath()));
        }
    }
}
