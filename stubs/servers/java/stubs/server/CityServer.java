// 여수시 버스정보 서버 its.yeosu.go.kr 의 대역: HTTPS(443)의 노선별 실시간 차량 위치와 정류장별 도착 예정,
// HTTP(80)의 노선 시간표 그림. 답은 모두 요청과 stubs/servers/data 의 자료로 계산한다.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

final class CityServer {
    static void addHttpsContexts(HttpServer server) {
        server.createContext("/bus/getRealtimeBusLocPopList", CityServer::busLocations);
        server.createContext("/bus/getArrivalScheduleList", CityServer::arrivals);
    }

    static void addHttpContexts(HttpServer server) {
        server.createContext("/bus/getBusTimeImage", CityServer::timeImage);
    }

    // routeId 노선의 운행 중인 차량: 위치 자료가 없는 차량('-')은 LOW_FLAG 9, 운행을 마친 차량은 빠진다
    private static void busLocations(HttpExchange ex) throws IOException {
        String routeId = StandInData.body(ex).get("routeId");
        StandInData d = StandInData.load();
        List<String> items = new ArrayList<>();
        for (StandInData.Bus b : d.mBuses) {
            if (!b.busId.equals(routeId) || b.stopId.equals("end")) continue;
            boolean known = !b.stopId.equals("-");
            items.add("{\"STOP_NAME\":" + StandInData.json(known ? d.mStopNames.get(b.stopId) : "")
                    + ",\"STOP_ID\":" + StandInData.json(known ? b.stopId : "")
                    + ",\"PLATE_NO\":" + StandInData.json(b.plate)
                    + ",\"LOW_FLAG\":\"" + (known ? (b.low ? "1" : "0") : "9") + "\"}");
        }
        StandInData.send(ex, "application/json", "{\"data\":{\"resultList\":[" + String.join(",", items) + "]}}");
    }

    // stopId 를 지나는 모든 노선의 차량 중 그 정류장 앞에 있는 차량마다 한 항목 (2분/정류장),
    // 위치 자료가 없는 차량은 "정보없음", 운행을 마친 차량은 "운행종료"
    private static void arrivals(HttpExchange ex) throws IOException {
        String stopId = StandInData.body(ex).get("stopId");
        StandInData d = StandInData.load();
        List<String> items = new ArrayList<>();
        for (StandInData.Line l : d.mLines) {
            if (!l.stops.contains(stopId)) continue;
            for (StandInData.Bus b : d.mBuses) {
                if (!b.busId.equals(l.busId)) continue;
                String add = "운행중", time, last = "", rstop = "";
                if (b.stopId.equals("end")) {
                    add = "운행종료";
                    time = "";
                } else if (b.stopId.equals("-")) {
                    add = "정보없음";
                    time = "정보없음";
                } else {
                    int n = StandInData.hops(l, b.stopId, stopId);
                    if (n < 0) continue;
                    time = n == 1 ? "잠시후도착" : String.valueOf(n * 2);
                    last = d.mStopNames.get(b.stopId);
                    rstop = String.valueOf(n);
                }
                items.add("{\"ROUTE_ID\":" + StandInData.json(l.busId)
                        + ",\"ROUTE_NAME\":" + StandInData.json(l.busName)
                        + ",\"ROUTE_EXPLAIN\":" + StandInData.json(l.explain)
                        + ",\"DIRECTION_EXPLAIN\":" + StandInData.json(d.lastStopName(l))
                        + ",\"RSTOP_ADD\":" + StandInData.json(add)
                        + ",\"RTIME\":" + StandInData.json(time)
                        + ",\"LAST_STOP_NAME\":" + StandInData.json(last)
                        + ",\"RSTOP\":" + StandInData.json(rstop) + "}");
            }
        }
        StandInData.send(ex, "application/json", "{\"data\":{\"resultList\":[" + String.join(",", items) + "]}}");
    }

    // route_name 노선의 평일/주말 출발 시각을 그린 PNG (base64), 모르는 노선이면 빈 목록
    private static void timeImage(HttpExchange ex) throws IOException {
        String name = StandInData.body(ex).get("route_name");
        List<String[]> days = new ArrayList<>();
        for (String[] r : StandInData.rows("timetables.txt")) {
            if (r[0].equals(name)) days.add(r);
        }
        if (days.isEmpty()) {
            StandInData.send(ex, "application/json", "{\"resultList\":[]}");
            return;
        }
        String img = Base64.getEncoder().encodeToString(drawTimetable(name, days));
        StandInData.send(ex, "application/json", "{\"resultList\":[{\"base64StrImg\":\"" + img + "\"}]}");
    }

    private static byte[] drawTimetable(String name, List<String[]> days) throws IOException {
        final int cols = 5, cellW = 96, rowH = 26;
        int height = 70;
        for (String[] r : days) {
            height += 40 + (r[2].split(" ").length + cols - 1) / cols * rowH;
        }
        BufferedImage image = new BufferedImage(cols * cellW + 20, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), height);
        Font title = new Font(Font.SANS_SERIF, Font.BOLD, 22);
        // 한글 글꼴이 없는 기계에서는 영문 제목으로 그린다
        boolean korean = title.canDisplayUpTo("번운행시간표평일주말") == -1;
        g.setColor(new Color(0x1E, 0x6F, 0xD9));
        g.setFont(title);
        g.drawString(korean ? name + "번 운행 시간표" : "Bus " + name + " timetable", 10, 36);
        int y = 60;
        for (String[] r : days) {
            g.setColor(Color.DARK_GRAY);
            g.setFont(title.deriveFont(17f));
            g.drawString(r[1].equals("1") ? (korean ? "평일" : "Weekday") : (korean ? "주말·공휴일" : "Weekend"), 10, y + 26);
            y += 40;
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 17));
            String[] times = r[2].split(" ");
            for (int i = 0; i < times.length; i++) {
                g.drawString(times[i], 10 + i % cols * cellW, y + i / cols * rowH + 18);
            }
            y += (times.length + cols - 1) / cols * rowH;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
