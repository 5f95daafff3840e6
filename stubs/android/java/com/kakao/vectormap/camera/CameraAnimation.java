// Stand-in for the outside map SDK (not served): keeps how a camera move would be animated; nothing moves.
package com.kakao.vectormap.camera;

public class CameraAnimation {
    private final int mDuration;
    private final boolean mFlag1;
    private final boolean mFlag2;

    private CameraAnimation(int duration, boolean flag1, boolean flag2) {
        mDuration = duration;
        mFlag1 = flag1;
        mFlag2 = flag2;
    }

    // duration in milliseconds.
    public static CameraAnimation from(int duration, boolean flag1, boolean flag2) {
        return new CameraAnimation(duration, flag1, flag2);
    }
}
