// 여수시 버스정보 서버(its.yeosu.go.kr, mbis.yeosu.go.kr)와 공공데이터 API(apis.data.go.kr) 대역이 함께 읽는 자료:
// stubs/servers/data 의 정류장, 노선, 차량, 시간표 파일 (요청마다 새로 읽는다)
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInData {
    static final File DIR = new File("stubs/servers/data");

    static final class Line {
        String busId, busName, explain;
        boolean circular;
        List<String> stops;
    }

    static final class Bus {
        String busId, stopId, plate;
        boolean low;
    }

    final Map<String, String> mStopNames = new LinkedHashMap<>();
    final List<Line> mLines = new ArrayList<>();
    final List<Bus> mBuses = new ArrayList<>();

    static StandInData load() throws IOException {
        StandInData d = new StandInData();
        for (String[] r : rows("stops.txt")) {
            d.mStopNames.put(r[0], r[1]);
        }
        for (String[] r : rows("lines.txt")) {
            Line l = new Line();
            l.busId = r[0];
            l.busName = r[1];
            l.circular = r[2].equals("1");
            l.explain = r[3].equals("null") ? null : r[3];
            l.stops = Arrays.asList(r[4].split(","));
            d.mLines.add(l);
        }
        for (String[] r : rows("buses.txt")) {
            Bus b = new Bus();
            b.busId = r[0];
            b.stopId = r[1];
            b.plate = r[2];
            b.low = r[3].equals("1");
            d.mBuses.add(b);
        }
        return d;
    }

    // '#' 줄을 뺀 각 줄을 '|' 로 나눈다
    static List<String[]> rows(String name) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String s : Files.readAllLines(new File(DIR, name).toPath(), StandardCharsets.UTF_8)) {
            if (!s.isEmpty() && !s.startsWith("#")) {
                list.add(s.split("\\|", -1));
            }
        }
        return list;
    }

    Line line(String busId) {
        for (Line l : mLines) {
            if (l.busId.equals(busId)) return l;
        }
        return null;
    }

    String lastStopName(Line l) {
        return l.circular ? "순환" : mStopNames.get(l.stops.get(l.stops.size() - 1)) + " 방면";
    }

    // 노선을 따라 from 에서 to 까지 몇 정류장인지 (순환 노선은 한 바퀴 돌아서), 갈 수 없으면 -1
    static int hops(Line l, String from, String to) {
        int i = l.stops.indexOf(from), j = l.stops.indexOf(to);
        if (i < 0 || j < 0) return -1;
        int d = l.circular ? (j - i + l.stops.size()) % l.stops.size() : j - i;
        return d > 0 ? d : -1;
    }

    // a=1&b=%ED%95%9C 꼴의 폼 본문이나 쿼리
    static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                map.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static Map<String, String> body(HttpExchange ex) throws IOException {
        return form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String json(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void send(HttpExchange ex, String type, String body) throws IOException {
        send(ex, 200, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
