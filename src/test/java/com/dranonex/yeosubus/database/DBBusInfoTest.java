/*
 * Runs each DBBusInfo query against the bundled database. The test first copies the ysbus.sqlite
 * asset into the app's database folder, where DBBusInfo opens it. Results are folded into strings
 * or lists so that one assertion checks several fields: stop lookup by id, number, keyword, name
 * or coordinates; timetables; routes; direction checks; and line lookup by name or id. Misses
 * differ by query: the stop id and line id lookups return null, while the line name lookup returns
 * an object whose bus id is null.
 */
package com.dranonex.yeosubus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dranonex.yeosubus.beans.ListBusLine;
import com.dranonex.yeosubus.beans.ListBusRoute;
import com.dranonex.yeosubus.beans.ListBusStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DBBusInfoTest {

    private static List<String> stops(List<ListBusStop> list) {
        // Each stop becomes "id name" so that whole result lists compare with one assertion.
        return list.stream().map(s -> s.getStopId() + " " + s.getStopName()).collect(Collectors.toList());
    }

    private static List<String> lines(List<ListBusLine> list) {
        return list.stream().map(l -> l.getBusId() + " " + l.getBusName()).collect(Collectors.toList());
    }

    @Test
    public void everyQueryAnswersOnTheBundledDb() throws Exception {
        // 앱이 첫 실행 때 하듯 번들 DB 를 DB 폴더에 둔다
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("ysbus.sqlite");
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("ysbus.sqlite")) {
            // Files.copy without options throws if the target already exists, so the copy happens
            // once per fresh database folder.
            Files.copy(in, file.toPath());
        }
        DBBusInfo db = new DBBusInfo(0, app);

        ListBusStop stop = db.select_busstop_stopId("3005");
        // throughBusId is the comma-joined list of line ids that serve the stop.
        assertEquals("여서동주민센터 34.7566 127.6988 1001,1002",
                stop.getStopName() + " " + stop.getLat() + " " + stop.getLon() + " " + stop.getThroughBusId());
        assertNull(db.select_busstop_stopId("9999"));

        // Each timetable row reads start-end with its comment appended. Here line "2" queried with
        // 2 gives three rows, the first and last carrying a comment.
        assertEquals(List.of("06:00-06:14첫차", "14:00-14:14", "22:00-22:14막차"), db.select_busschedule_busname("2", 2)
                .stream().map(t -> t.getBusStartTime() + "-" + t.getBusEndTime() + t.getComment()).collect(Collectors.toList()));

        // An empty keyword matches all 18 stops, with 3001 first.
        List<String> all = stops(db.select_busstop_list_keyWord(""));
        assertEquals("18 3001 여수시청", all.size() + " " + all.get(0));
        // The keyword matches part of the name: both stops ending in 주민센터 come back.
        assertEquals(List.of("3005 여서동주민센터", "3006 문수동주민센터"), stops(db.select_busstop_list_keyWord("주민센터")));
        // The number "105" finds stop 3005, so this query searches a field other than the stop id.
        assertEquals(List.of("3005 여서동주민센터"), stops(db.select_busstop_list_stopNo("105")));

        List<ListBusStop> byName = db.select_busstop_list_all();
        // The full list comes back in name order, so 광무동 (3014) comes first, with its direction
        // text.
        assertEquals("18 3014 광무동 서교동 방면", byName.size() + " " + stops(byName).get(0) + " " + byName.get(0).getStopDirection());

        ListBusStop coord = db.select_busstopCoordinate("여수시청");
        assertEquals("34.7604 127.6622", coord.getLat() + " " + coord.getLon());

        List<ListBusRoute> route = db.select_busroute_busId("1001");
        ListBusRoute r = route.get(0);
        assertEquals("8 3003 여천역 시청 방면 34.7668 127.6618 3016", route.size() + " " + r.getStopId() + " "
                + r.getStopName() + " " + r.getStopSubName() + " " + r.getLat() + " " + r.getLon() + " " + route.get(7).getStopId());

        assertTrue(db.hasDirection("1004", -1));
        assertTrue(db.hasDirection("1005", 0));
        assertFalse(db.hasDirection("1001", -1));

        // An empty filter lists all five lines; "7" matches by substring, so only 27 is returned.
        assertEquals(List.of("1001 2", "1002 27", "1003 28", "1004 29", "1005 52"), lines(db.select_busline_list("")));
        assertEquals(List.of("1002 27"), lines(db.select_busline_list("7")));
        assertEquals(List.of("1001 2"), lines(db.select_busline_list_matched("2")));

        ListBusLine line = db.select_busline_busId("1003");
        assertEquals("28 여수시청 오림동 40분 06:30 21:10", line.getBusName() + " " + line.getStartStop() + " "
                + line.getEndStop() + " " + line.getTerm() + " " + line.getFirstTime() + " " + line.getLastTime());
        assertNull(db.select_busline_busId("9999"));
        assertEquals("1005", db.select_busline_busName("52").getBusId());
        // Unlike the id lookup above, an unknown name returns a line object whose bus id is null.
        assertNull(db.select_busline_busName("999").getBusId());
    }
}
