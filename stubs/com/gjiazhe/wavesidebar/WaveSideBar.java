package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the WaveSideBar library (not served on Maven Central): a plain vertical index bar.
 * It draws the items given to setIndexItems top to bottom in equal slots and, on touch, calls the
 * listener with the item under the finger.
 */
public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private String[] items = new String[0];
    private OnSelectIndexItemListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexItems(String... items) {
        this.items = items;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    private float slot() {
        return items.length == 0 ? 0 : (float) getHeight() / items.length;
    }

    /**
     * This bar draws only its evenly spaced letters. The WaveSideBar library instead draws a wave
     * and a bubble for the touched item.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < items.length; i++) {
            canvas.drawText(items[i], getWidth() / 2f, slot() * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0 || getHeight() == 0) return false;
        int i = (int) (event.getY() / slot());
        if (i >= 0 && i < items.length && listener != null) {
            listener.onSelectIndexItem(items[i]);
        }
        return true;
    }
}
