/*
 * Checks what GetDataFromWeb parses from the servers StandInServers starts once for the class. The
 * tests cover arrival rows for stop 3005 and transfer routes between stop pairs. Each row is
 * flattened to one string, so a whole list is compared in one assert.
 */
package com.dranonex.yeosubus.utils;

import static org.junit.Assert.assertEquals;

import com.dranonex.yeosubus.beans.ListBusTrans;
import com.dranonex.yeosubus.beans.ListNowBusTime;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class GetDataFromWebTest {

    @BeforeClass
    public static void startServers() {
        StandInServers.startAll();
    }

    @Test
    public void arrivalsFromPublicApi() throws Exception {
        List<ListNowBusTime> list = new GetDataFromWeb().getNowBusArrivalInfoFromPubApi("3005");
        // Each row becomes "busId busNo remain분 stopsLeft handicap" and uses only the first-bus
        // fields.
        List<String> got = list.stream().map(t -> t.getBusId() + " " + t.getBusNo1() + " " + t.getRemainTime1() + "분 "
                + t.getRemainStopCount1() + " " + t.getHandicap1()).collect(Collectors.toList());
        // YEB 를 뗀 노선 id, 초를 분으로, 저상버스는 vehicletp 로
        assertEquals(List.of("1001 2 10분 5 false", "1001 2 4분 2 true", "1002 27 2분 1 true", "1002 27 8분 4 false"), got);
    }

    private static List<String> trans(List<ListBusTrans> list) {
        // Fields are joined with "|", and a missing field prints "null", so a direct route shows
        // null for its transfer line and stop.
        return list.stream().map(t -> t.getStart_busline() + "|" + t.getTrans_busline() + "|" + t.getStart_busstop()
                + "|" + t.getTrans_busstop() + "|" + t.getEnd_busstop()).collect(Collectors.toList());
    }

    // Jsoup 의 HTTPS 는 JVM 기본 신뢰 저장소 (javax.net.ssl.trustStore) 로 대역 서버를 믿는다
    @Test
    public void transferRoutesDirectWithTransferAndNone() {
        GetDataFromWeb web = new GetDataFromWeb();
        assertEquals(List.of("2|null|여수시청|null|여서동주민센터"),
                trans(web.getTransferList("3001", "여수시청", "3005", "여서동주민센터")));
        assertEquals(List.of("28|29|여수시청|여수종합버스터미널|국동항", "2|29|여수시청|여수종합버스터미널|국동항"),
                trans(web.getTransferList("3001", "여수시청", "3015", "국동항")));
        // When no route exists, a single row holds the message in its start-line field, with every
        // other field null.
        assertEquals(List.of("환승 가능한 정보가 없습니다.|null|null|null|null"),
                trans(web.getTransferList("3015", "국동항", "3003", "여천역")));
    }
}
