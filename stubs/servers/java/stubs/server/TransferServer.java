// 여수시 버스정보 모바일 길찾기 mbis.yeosu.go.kr:8286 (HTTPS) 의 대역: 두 정류장 사이의 환승 결과 HTML.
// 한 노선이 두 정류장을 차례로 지나면 직통, 아니면 한 번 갈아타는 길을 stubs/servers/data 의 노선으로 찾는다.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class TransferServer {
    private static final int MAX_TABLES = 3;

    static void addContexts(HttpServer server) {
        server.createContext("/smart/transfer_Result.htm", TransferServer::transfer);
    }

    private static void transfer(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInData.form(ex.getRequestURI().getRawQuery());
        String start = q.getOrDefault("stationID_start", ""), end = q.getOrDefault("stationID_end", "");
        StandInData d = StandInData.load();
        List<String> tables = new ArrayList<>();
        for (StandInData.Line l : d.mLines) {
            if (tables.size() < MAX_TABLES && StandInData.hops(l, start, end) > 0) {
                tables.add("<table class=\"route\"><tr><td class=\"busNum\">" + l.busName + "</td></tr>"
                        + "<tr><td class=\"busstart\">승차</td><td class=\"busstart\">" + d.mStopNames.get(start) + "</td></tr>"
                        + "<tr><td class=\"busend\">하차</td><td class=\"busend\">" + d.mStopNames.get(end) + "</td></tr></table>");
            }
        }
        if (tables.isEmpty()) {
            // 갈아타는 길: {정류장 수, 첫 노선, 환승 정류장, 둘째 노선}, 노선 쌍마다 가장 짧은 것
            List<Object[]> ways = new ArrayList<>();
            for (StandInData.Line a : d.mLines) {
                for (StandInData.Line b : d.mLines) {
                    Object[] best = null;
                    for (String s : a.stops) {
                        int n1 = StandInData.hops(a, start, s), n2 = StandInData.hops(b, s, end);
                        if (a != b && n1 > 0 && n2 > 0 && (best == null || n1 + n2 < (int) best[0])) {
                            best = new Object[] { n1 + n2, a, s, b };
                        }
                    }
                    if (best != null) ways.add(best);
                }
            }
            ways.sort(Comparator.comparingInt(w -> (int) w[0]));
            for (Object[] w : ways.subList(0, Math.min(MAX_TABLES, ways.size()))) {
                String via = d.mStopNames.get((String) w[2]);
                tables.add("<table class=\"route\"><tr><td class=\"busNum\">" + ((StandInData.Line) w[1]).busName
                        + "</td><td class=\"busNum\">" + ((StandInData.Line) w[3]).busName + "</td></tr>"
                        + "<tr><td class=\"busstart\">승차</td><td class=\"busstart\">" + d.mStopNames.get(start)
                        + "</td><td class=\"busstart\">환승</td><td class=\"busstart\">" + via + "</td></tr>"
                        + "<tr><td class=\"busend\">하차</td><td class=\"busend\">" + via
                        + "</td><td class=\"busend\">도착</td><td class=\"busend\">" + d.mStopNames.get(end) + "</td></tr></table>");
            }
        }
        if (tables.isEmpty()) {
            tables.add("<table class=\"route\"><tr><td class=\"busNum\">환승 가능한 경로가 없습니다.</td></tr></table>");
        }
        StandInData.send(ex, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>환승 결과</title></head><body>"
                + "<h3>" + q.getOrDefault("toNodeName_start", "") + " → " + q.getOrDefault("toNodeName_end", "") + "</h3>"
                + String.join("", tables) + "</body></html>");
    }
}
