/*
 * Draws either a polyline or up to three coloured station markers over the zoomable map image,
 * never both: drawLine clears the markers and drawMarkers clears the line. Points are image
 * coordinates. onDraw converts each one to view coordinates on every frame, so the overlay follows
 * pans and zooms. Every setter calls invalidate so the change is redrawn.
 */
package com.jalvovia.metromannj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The route map image with either one line through the given points or up to three station
 * markers (departure green, arrival red, via blue) drawn over it.
 */
public class MetroView extends SubsamplingScaleImageView {
    /**
     * Indexes match the order of drawMarkers' arguments: from, to, via.
     */
    private static final int[] MARKER_COLORS = {Color.rgb(46, 125, 50), Color.rgb(198, 40, 40), Color.rgb(21, 101, 192)};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PointF> line = new ArrayList<>();
    private PointF[] markers = new PointF[3];

    public MetroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawLine(List<PointF> points) {
        // A copy is kept, so later changes to the caller's list do not alter the drawn line.
        line = new ArrayList<>(points);
        markers = new PointF[3];
        invalidate();
    }

    public void drawMarkers(PointF from, PointF to, PointF via) {
        line = new ArrayList<>();
        // Any of the three may be null, and null markers are skipped in onDraw.
        markers = new PointF[] {from, to, via};
        invalidate();
    }

    public void clearMarkers() {
        drawMarkers(null, null, null);
    }

    /** Centres the map on an image point, keeping the scale once the image is shown. */
    public void moveTo(PointF point) {
        // Before the image is ready the current scale is not read and scale 1 is requested
        // instead.
        setScaleAndCenter(isReady() ? getScale() : 1f, point);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // sourceToViewCoord needs the loaded image's size and scale, so nothing is drawn until the
        // image is ready.
        if (!isReady()) return;
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // Widths are scaled by density to keep one physical size: 6 times a density of 3 gives an
        // 18-pixel stroke.
        paint.setStrokeWidth(6 * density);
        paint.setColor(Color.rgb(255, 143, 0));
        // Each segment joins a point to the one before it, so a line of fewer than two points
        // draws nothing.
        for (int i = 1; i < line.size(); i++) {
            PointF a = sourceToViewCoord(line.get(i - 1));
            PointF b = sourceToViewCoord(line.get(i));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < markers.length; i++) {
            if (markers[i] == null) continue;
            PointF p = sourceToViewCoord(markers[i]);
            paint.setColor(MARKER_COLORS[i]);
            canvas.drawCircle(p.x, p.y, 10 * density, paint);
        }
    }
}
