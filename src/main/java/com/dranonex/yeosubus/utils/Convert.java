package com.dranonex.yeosubus.utils;

public class Convert {

    // null 은 빈 문자열로
    public static String ToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Parses the trimmed text, so " 12 " gives 12. Text that is not a number throws
     * NumberFormatException: AlarmService's poll swallows it and waits for the next run (a 0 would
     * ring the arrival alarm for "출발예정" or "운행종료"), and SortListView only passes minute
     * counts, since its earlier branches take every status text.
     */
    public static int ToInt(String value) {
        return Integer.parseInt(value.trim());
    }
}
