/*
 * Draws a button on a flat colour background that turns darker while it is pressed. The
 * constructor settles the base colour through setBackgroundColor, which keeps it in mColor.
 * drawableStateChanged then recolours the same ColorDrawable from mColor whenever the press state
 * changes, so the darkened colour never replaces the base one.
 */
package com.dranonex.yeosubus.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 단색 사각형 배경의 텍스트 버튼. 눌렀을 때는 배경을 조금 어둡게 한다.
 */
public class ButtonRectangle extends Button {

    /**
     * Base colour without darkening; both the pressed and released looks are computed from it.
     */
    private int mColor;
    private boolean mReady;     // 생성자가 끝난 뒤에만 눌림 색을 바꾼다

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable bg = getBackground();
        // Sending the layout's colour back through setBackgroundColor is what records it in
        // mColor.
        if (bg instanceof ColorDrawable) {
            // 레이아웃이 준 배경색과 글자색을 그대로 쓴다
            setBackgroundColor(((ColorDrawable) bg).getColor());
        } else {
            setBackgroundColor(Color.parseColor("#1565C0"));
            setTextColor(Color.WHITE);
        }
        mReady = true;
    }

    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        super.setBackgroundColor(isPressed() ? darker(color) : color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // mutate keeps the recolouring from reaching a drawable state shared with other views.
        if (mReady && getBackground() instanceof ColorDrawable) {
            ((ColorDrawable) getBackground().mutate()).setColor(isPressed() ? darker(mColor) : mColor);
        }
    }

    private static int darker(int color) {
        // Each colour channel is scaled to four fifths with integer division and alpha is kept, so
        // red 200 becomes 160 and 255 becomes 204.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5,
                Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
    }
}
