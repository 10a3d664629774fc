package com.torvirel.scankaro.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop outline over the image: four corners the user drags, joined by lines drawn blue while
 * they make a convex quadrilateral and orange when not.
 */
public class PolygonView extends View
{
    private static final int VALID_COLOR = Color.parseColor("#3F51B5");
    private static final int INVALID_COLOR = Color.parseColor("#FF9800");

    /**
     * Corners in top-left, top-right, bottom-right, bottom-left order, in this view's coordinates.
     */
    private final PointF[] corners = {new PointF(), new PointF(), new PointF(), new PointF()};
    private boolean hasCorners;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float cornerRadius;

    /**
     * Index of the corner being dragged, -1 when none.
     */
    private int dragged = -1;

    public PolygonView(Context context)
    {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 40 * density;
        cornerRadius = 10 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Places the four corners (view coordinates).
     */
    public void setCorners(PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft)
    {
        corners[0].set(topLeft);
        corners[1].set(topRight);
        corners[2].set(bottomRight);
        corners[3].set(bottomLeft);
        hasCorners = true;
        invalidate();
    }

    /**
     * Copies of the corners: top-left, top-right, bottom-right, bottom-left.
     */
    public PointF[] getCorners()
    {
        PointF[] copy = new PointF[4];
        for (int i = 0; i < 4; i++)
        {
            copy[i] = new PointF(corners[i].x, corners[i].y);
        }
        return copy;
    }

    /**
     * True when the corners, in order, make a convex quadrilateral with no straight or zero angle:
     * every turn along the outline goes the same way.
     */
    public boolean isValidShape()
    {
        int positive = 0;
        int negative = 0;
        for (int i = 0; i < 4; i++)
        {
            PointF a = corners[i];
            PointF b = corners[(i + 1) % 4];
            PointF c = corners[(i + 2) % 4];
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (cross > 0)
            {
                positive++;
            }
            else if (cross < 0)
            {
                negative++;
            }
        }
        return positive == 4 || negative == 4;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!hasCorners)
        {
            return;
        }
        int color = isValidShape() ? VALID_COLOR : INVALID_COLOR;
        linePaint.setColor(color);
        cornerPaint.setColor(color);
        for (int i = 0; i < 4; i++)
        {
            PointF a = corners[i];
            PointF b = corners[(i + 1) % 4];
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
        }
        for (PointF p : corners)
        {
            canvas.drawCircle(p.x, p.y, cornerRadius, cornerPaint);
        }
    }

    /**
     * A touch near a corner picks it up; moving drags it (kept inside the view); lifting drops it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestCorner(x, y);
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0)
                {
                    corners[dragged].set(Math.max(0, Math.min(getWidth(), x)), Math.max(0, Math.min(getHeight(), y)));
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragged >= 0;
                dragged = -1;
                return wasDragging;
            default:
                return dragged >= 0;
        }
    }

    // index of the corner closest to (x, y) within the touch radius, or -1
    private int nearestCorner(float x, float y)
    {
        if (!hasCorners)
        {
            return -1;
        }
        int best = -1;
        float bestDistance = touchRadius;
        for (int i = 0; i < 4; i++)
        {
            float distance = (float) Math.hypot(corners[i].x - x, corners[i].y - y);
            if (distance <= bestDistance)
            {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }
}
