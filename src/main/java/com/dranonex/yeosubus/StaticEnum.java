package com.dranonex.yeosubus;

public class StaticEnum {
    // 메시지 박스 버튼 구성
    public enum MessageBoxButtons {
        OKCancel,
        RetryCancel
    }

    // 메시지 박스에서 누른 버튼
    public enum MessageBoxResult {
        ok,
        cancel,
        retry
    }

    // 지도 마커 종류
    public enum Markers {
        NORMAL(0);

        private final int mValue;

        Markers(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
