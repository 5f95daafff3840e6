/*
 * Replaces the button's background with an oval GradientDrawable, coloured from a ColorDrawable
 * background set in the layout or else a default blue, and sets a 56dp minimum size. The colour is
 * kept in mColor, so setBackgroundColor and press-state changes only recolour the oval and never
 * replace its shape. An optional icon is drawn in onDraw on top of the normal button drawing.
 */
package com.dranonex.yeosubus.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 둥근 플로팅 버튼. 배경은 원형 GradientDrawable 이고, 아이콘은 가운데에 그린다.
 */
public class ButtonFloat extends Button {

    /**
     * Null until the constructor body assigns it, which is why drawableStateChanged checks it
     * before use.
     */
    private GradientDrawable mOval;
    private int mColor = Color.parseColor("#1E88E5");
    private Drawable mIcon;

    public ButtonFloat(Context context) {
        this(context, null);
    }

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 레이아웃에서 배경색을 주었다면 그 색으로 원을 칠한다
        Drawable bg = getBackground();
        if (bg instanceof ColorDrawable) {
            mColor = ((ColorDrawable) bg).getColor();
        }
        mOval = new GradientDrawable();
        mOval.setShape(GradientDrawable.OVAL);
        mOval.setColor(mColor);
        setBackground(mOval);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        // Both TextView's setMinWidth and View's setMinimumWidth are set, since each keeps its own
        // minimum.
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    /** 배경색을 바꿔도 원 모양은 유지한다 */
    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        // Respects the current press state, so a colour change made while pressed shows the
        // darkened shade at once.
        mOval.setColor(isPressed() ? darker(color) : color);
    }

    public void setIconDrawable(Drawable icon) {
        mIcon = icon;
        // The text is cleared so it cannot overlap the icon drawn in onDraw.
        setText("");
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 눌렀을 때는 조금 어둡게
        if (mOval != null) mOval.setColor(isPressed() ? darker(mColor) : mColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon == null) return;
        // 아이콘은 버튼 크기의 절반 안에 들어가도록 줄여서 가운데에 그린다
        int box = Math.min(getWidth(), getHeight()) / 2;
        int w = mIcon.getIntrinsicWidth() > 0 ? mIcon.getIntrinsicWidth() : box;
        int h = mIcon.getIntrinsicHeight() > 0 ? mIcon.getIntrinsicHeight() : box;
        // For example, a 96x48 icon in a 112px button gets box 56 and scale 56/96, so it is drawn
        // at 56x28. Smaller icons keep their size, because the scale is capped at 1.
        float scale = Math.min(1f, box / (float) Math.max(w, h));
        w = Math.round(w * scale);
        h = Math.round(h * scale);
        // Scroll offsets are added because the canvas onDraw receives is in the view's scrolled
        // content coordinates.
        int left = getScrollX() + (getWidth() - w) / 2;
        int top = getScrollY() + (getHeight() - h) / 2;
        mIcon.setBounds(left, top, left + w, top + h);
        mIcon.draw(canvas);
    }

    private static int darker(int color) {
        // Scales each colour channel to 4/5 with integer division and keeps alpha, so a channel of
        // 200 becomes 160.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5,
                Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
    }
}
