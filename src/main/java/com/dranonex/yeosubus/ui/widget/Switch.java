package com.dranonex.yeosubus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 설정용 스위치. isChecked / setChecked 는 플랫폼 스위치의 것을 쓴다.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
