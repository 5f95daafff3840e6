// 국토교통부 공공데이터 버스 API apis.data.go.kr (HTTP 80) 의 대역: 노선별 버스 위치와 정류소별 도착 예정 XML.
// 여수 노선·정류소 id 에는 "YEB" 가 붙는다. 답은 요청과 stubs/servers/data 의 자료로 계산한다.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class PublicApiServer {
    static void addContexts(HttpServer server) {
        server.createContext("/1613000/BusLcInfoInqireService/getRouteAcctoBusLcList", PublicApiServer::busLocations);
        server.createContext("/1613000/ArvlInfoInqireService/getSttnAcctoArvlPrearngeInfoList", PublicApiServer::arrivals);
    }

    // routeId=YEB<busId>: 위치를 아는 운행 중 차량
    private static void busLocations(HttpExchange ex) throws IOException {
        // serviceKey is ignored here, unlike the real public data portal API, which needs it and
        // answers a missing or unregistered key with an error instead of data.
        String busId = StandInData.form(ex.getRequestURI().getRawQuery()).getOrDefault("routeId", "").replaceFirst("^YEB", "");
        StandInData d = StandInData.load();
        StandInData.Line l = d.line(busId);
        List<String> items = new ArrayList<>();
        for (StandInData.Bus b : d.mBuses) {
            if (l == null || !b.busId.equals(busId) || !l.stops.contains(b.stopId)) continue;
            items.add("<item><nodeid>YEB" + b.stopId + "</nodeid><nodenm>" + d.mStopNames.get(b.stopId)
                    + "</nodenm><nodeord>" + (l.stops.indexOf(b.stopId) + 1) + "</nodeord><routenm>" + l.busName
                    + "</routenm><routetp>일반버스</routetp><vehicleno>" + b.plate + "</vehicleno></item>");
        }
        StandInData.send(ex, "application/xml", response(items));
    }

    // nodeId=YEB<stopId>: 그 정류소 앞에 있는 운행 중 차량마다 한 항목 (120초/정류장)
    private static void arrivals(HttpExchange ex) throws IOException {
        String stopId = StandInData.form(ex.getRequestURI().getRawQuery()).getOrDefault("nodeId", "").replaceFirst("^YEB", "");
        StandInData d = StandInData.load();
        List<String> items = new ArrayList<>();
        for (StandInData.Line l : d.mLines) {
            for (StandInData.Bus b : d.mBuses) {
                if (!b.busId.equals(l.busId)) continue;
                int n = StandInData.hops(l, b.stopId, stopId);
                if (n < 0) continue;
                items.add("<item><arrprevstationcnt>" + n + "</arrprevstationcnt><arrtime>" + n * 120
                        + "</arrtime><nodeid>YEB" + stopId + "</nodeid><nodenm>" + d.mStopNames.get(stopId)
                        + "</nodenm><routeid>YEB" + l.busId + "</routeid><routeno>" + l.busName
                        + "</routeno><routetp>일반버스</routetp><vehicletp>" + (b.low ? "저상버스" : "일반차량")
                        + "</vehicletp></item>");
            }
        }
        StandInData.send(ex, "application/xml", response(items));
    }

    private static String response(List<String> items) {
        // Every item comes back in one page with fixed numOfRows and pageNo, whereas the real API
        // pages its items by the numOfRows and pageNo of the request.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header><resultCode>00</resultCode>"
                + "<resultMsg>NORMAL SERVICE.</resultMsg></header><body><items>" + String.join("", items)
                + "</items><numOfRows>100</numOfRows><pageNo>1</pageNo><totalCount>" + items.size()
                + "</totalCount></body></response>";
    }
}
