package com.dranonex.yeosubus;

// 앱 전역 상수
public class AppString {
    // 광고 키
    public static final String ADLIBKEY = "ADLIB_KEY_PLACEHOLDER";

    // startActivityForResult 요청 코드
    public static final int ACTIVITY_STOP = 1001;
    public static final int ACTIVITY_TRANS = 1002;

    // 버전 서버 JSON 필드 이름 (Configuration 의 키)
    public static final String JsonFieldLastAppVer = "LAST_APP_VER";
    public static final String JsonFieldLastDBVer = "LAST_DB_VER";
    public static final String JsonFieldLastDBUrl = "LAST_DB_URL";
    public static final String JsonFieldSecondDBUrl = "SECOND_DB_URL";
    public static final String JsonFieldNotice = "NOTICE";
}
