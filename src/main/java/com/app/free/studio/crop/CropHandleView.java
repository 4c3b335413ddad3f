/*
 * The crop window lives in the shared Edge constants, in view pixels. bitmapRect is the image's
 * on-screen rect, and every move and resize is clamped to it; onDraw draws nothing until
 * setBitmapRect has supplied one. ACTION_DOWN works out from the finger's distance to each edge
 * which sides, if any, are grabbed. MOVE then either shifts all four edges or passes the finger to
 * resize, which handles one axis at a time through room and place. Every touch event and every
 * reset invalidates, so onDraw repaints from the current edges.
 */
package com.app.free.studio.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.crop.edge.Edge;

/**
 * The overlay of CropView: dims the image outside the crop window and draws the window's border,
 * corner handles and guidelines. Dragging a corner or an edge resizes the window and dragging
 * inside it moves it; the window stays inside the image.
 */
public class CropHandleView extends View {
    /**
     * Guideline modes for configure: 1 shows the thirds only during a drag, 2 always, and any
     * other value never.
     */
    private static final int GUIDELINES_WHILE_DRAGGING = 1;
    private static final int GUIDELINES_ALWAYS = 2;
    private final Paint borderPaint;
    private final Paint guidelinePaint;
    private final Paint cornerPaint;
    private final Paint surroundingPaint = new Paint();
    /**
     * How close, in pixels, a touch must come to an edge to grab it; it also stretches the band
     * along which the edge counts as touched.
     */
    private final float handleRadius;
    /**
     * Smallest window side a resize allows, unless the image's own bounds are smaller.
     */
    private final float minSize;
    private final float cornerLength;
    private Rect bitmapRect;
    private int handleMode = GUIDELINES_WHILE_DRAGGING;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    // The dragged sides: -1 the left or top edge, 1 the right or bottom edge, 0 neither.
    private int dragX;
    private int dragY;
    /**
     * True from a down that hit a handle or the window's inside until the gesture ends; in mode 1
     * it also decides whether guidelines show.
     */
    private boolean dragging;
    /**
     * Position of the previous event, so a move shifts the window by the step since then rather
     * than since the down.
     */
    private float lastX;
    private float lastY;

    public CropHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All sizes are set in dp and turned into pixels here; at density 2 that is a handle
        // radius of 48 px and a minimum side of 80 px.
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        minSize = 40 * density;
        cornerLength = 20 * density;
        borderPaint = strokePaint(0xAAFFFFFF, 2 * density);
        guidelinePaint = strokePaint(0x66FFFFFF, density);
        cornerPaint = strokePaint(0xFFFFFFFF, 4 * density);
        surroundingPaint.setColor(0xB0000000);
    }

    private static Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * Sets all four options at once and always resets the window, unlike the single setters below,
     * which reset only while the ratio is fixed.
     */
    public void configure(int handleMode, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.handleMode = handleMode;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        reset();
    }

    /** A new rect puts the window back onto the image; the same rect again leaves it. */
    public void setBitmapRect(Rect bitmapRect) {
        if (!bitmapRect.equals(this.bitmapRect)) {
            // A copy is kept, so later changes to the caller's Rect don't move the bounds. On the
            // first call the stored rect is null, equals is false, and the window is placed.
            this.bitmapRect = new Rect(bitmapRect);
            reset();
        }
    }

    /** Puts the window 10% in from each side of the image, narrowed to the ratio when it is fixed. */
    public void reset() {
        if (bitmapRect == null) {
            return;
        }
        // Example: a 1000 x 600 image rect at the origin gives 800 x 480. With a fixed 1:1 ratio
        // the width becomes min(800, 480) = 480, so the window spans 260..740 by 60..540 around
        // the centre (500, 300).
        float width = bitmapRect.width() * 0.8f;
        float height = bitmapRect.height() * 0.8f;
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            width = Math.min(width, height * ratio);
            height = width / ratio;
        }
        Edge.LEFT.setCoordinate(bitmapRect.exactCenterX() - width / 2);
        Edge.RIGHT.setCoordinate(bitmapRect.exactCenterX() + width / 2);
        Edge.TOP.setCoordinate(bitmapRect.exactCenterY() - height / 2);
        Edge.BOTTOM.setCoordinate(bitmapRect.exactCenterY() + height / 2);
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        takeAspectRatio();
    }

    public void setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
        takeAspectRatio();
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
        takeAspectRatio();
    }

    /**
     * Turning the ratio off, or changing a ratio that isn't in use, keeps the window where it is.
     */
    private void takeAspectRatio() {
        if (fixAspectRatio) {
            reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = Edge.LEFT.getCoordinate();
                float top = Edge.TOP.getCoordinate();
                float right = Edge.RIGHT.getCoordinate();
                float bottom = Edge.BOTTOM.getCoordinate();
                // An edge can be grabbed only when the touch is level with it, reaching at most
                // handleRadius past the window's ends, so a touch on the line's extension far
                // beyond a corner grabs nothing.
                boolean alongX = y > top - handleRadius && y < bottom + handleRadius;
                boolean alongY = x > left - handleRadius && x < right + handleRadius;
                // Left and top are tested first, so on a window narrower than twice the radius a
                // touch near both edges grabs the left or top one. Example with radius 48 and a
                // window 100..500 by 200..600: a touch at (110, 590) gives dragX -1 and dragY 1,
                // the bottom-left corner. A touch at (300, 400) gives 0 and 0, but it lies inside,
                // so it moves the window.
                dragX = !alongX ? 0 : Math.abs(x - left) < handleRadius ? -1 : Math.abs(x - right) < handleRadius ? 1 : 0;
                dragY = !alongY ? 0 : Math.abs(y - top) < handleRadius ? -1 : Math.abs(y - bottom) < handleRadius ? 1 : 0;
                // A down that hits neither a handle nor the inside leaves dragging false, and the
                // moves that follow are ignored.
                dragging = dragX != 0 || dragY != 0 || (x > left && x < right && y > top && y < bottom);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                } else if (dragX == 0 && dragY == 0) {
                    move(x - lastX, y - lastY);
                } else {
                    resize(x, y);
                }
                break;
            // Up, cancel and any extra pointer all end the drag.
            default:
                dragging = false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Returning false for a missed down stops the rest of that gesture from coming here, so
        // touches outside the window go on to the views below; every later event is claimed.
        return dragging || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    private void move(float dx, float dy) {
        // The allowed step runs from the distance to the image's left edge (zero or negative) up
        // to the distance to its right edge, so the window stops flush with the border. Example:
        // LEFT at 100 and an image left of 20 clamp a step of -120 to -80.
        dx = clamp(dx, bitmapRect.left - Edge.LEFT.getCoordinate(), bitmapRect.right - Edge.RIGHT.getCoordinate());
        dy = clamp(dy, bitmapRect.top - Edge.TOP.getCoordinate(), bitmapRect.bottom - Edge.BOTTOM.getCoordinate());
        // All four edges shift by the same amount, so the size never changes during a move.
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }

    /** Moves the dragged edges to the finger, within the image and the minimum size, keeping a fixed ratio. */
    private void resize(float x, float y) {
        // A dragged side's size is the finger's distance to the opposite edge; an axis that isn't
        // dragged keeps its current size.
        float width = dragX > 0 ? x - Edge.LEFT.getCoordinate() : dragX < 0 ? Edge.RIGHT.getCoordinate() - x : Edge.getWidth();
        float height = dragY > 0 ? y - Edge.TOP.getCoordinate() : dragY < 0 ? Edge.BOTTOM.getCoordinate() - y : Edge.getHeight();
        float maxWidth = room(Edge.LEFT, Edge.RIGHT, dragX, bitmapRect.left, bitmapRect.right);
        float maxHeight = room(Edge.TOP, Edge.BOTTOM, dragY, bitmapRect.top, bitmapRect.bottom);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // With a fixed ratio the horizontal finger drives the size whenever a left or right
            // side is held, and the height follows it; only a pure top or bottom drag derives the
            // width from the height. The lower bound keeps both sides at least minSize: at 16:9
            // with minSize 80 the width can't drop below 142.2, which gives a height of 80.
            width = clamp(dragX != 0 ? width : height * ratio, minSize * Math.max(1, ratio), Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        } else {
            width = clamp(width, minSize, maxWidth);
            height = clamp(height, minSize, maxHeight);
        }
        // An axis with no dragged side is placed about its centre, so a top or bottom drag with a
        // fixed ratio widens the window evenly to the left and right.
        place(Edge.LEFT, Edge.RIGHT, dragX, width);
        place(Edge.TOP, Edge.BOTTOM, dragY, height);
    }

    /** The largest size the window can take along one axis, growing on the given side (0: about its centre). */
    private static float room(Edge low, Edge high, int side, int min, int max) {
        // Example with an image spanning 0..1000 and a window at 300..500: dragging the right side
        // gives 1000 - 300 = 700, dragging the left side 500 - 0 = 500, and neither gives 2 *
        // min(400, 600) = 800.
        if (side < 0) {
            return high.getCoordinate() - min;
        } else if (side > 0) {
            return max - low.getCoordinate();
        }
        float centre = (low.getCoordinate() + high.getCoordinate()) / 2;
        return 2 * Math.min(centre - min, max - centre);
    }

    /**
     * Keeps the edge opposite the dragged side fixed and sets the dragged one size away from it;
     * with no side, both edges move so the centre stays put.
     */
    private static void place(Edge low, Edge high, int side, float size) {
        if (side < 0) {
            low.setCoordinate(high.getCoordinate() - size);
        } else if (side > 0) {
            high.setCoordinate(low.getCoordinate() + size);
        } else {
            float centre = (low.getCoordinate() + high.getCoordinate()) / 2;
            low.setCoordinate(centre - size / 2);
            high.setCoordinate(centre + size / 2);
        }
    }

    // The bounds win over the minimum, so the window stays inside an image smaller than it.
    private static float clamp(float value, float min, float max) {
        // Example: clamp(30, 80, 60) raises 30 to 80, then lowers it to 60.
        return Math.min(max, Math.max(min, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapRect == null) {
            return;
        }
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // The top and bottom bands span the whole image width and the side bands only the window's
        // height, so no area is dimmed twice and left darker than the rest.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, t, surroundingPaint);
        canvas.drawRect(bitmapRect.left, b, bitmapRect.right, bitmapRect.bottom, surroundingPaint);
        canvas.drawRect(bitmapRect.left, t, l, b, surroundingPaint);
        canvas.drawRect(r, t, bitmapRect.right, b, surroundingPaint);
        if (handleMode == GUIDELINES_ALWAYS || (handleMode == GUIDELINES_WHILE_DRAGGING && dragging)) {
            // Two lines each way split the window into thirds.
            for (int i = 1; i < 3; i++) {
                float x = l + Edge.getWidth() * i / 3;
                float y = t + Edge.getHeight() * i / 3;
                canvas.drawLine(x, t, x, b, guidelinePaint);
                canvas.drawLine(l, y, r, y, guidelinePaint);
            }
        }
        canvas.drawRect(l, t, r, b, borderPaint);
        float c = cornerLength;
        // drawLines reads the coordinates in groups of four, one segment per group: eight
        // segments, two per corner, each cornerLength long and running inward along the border.
        canvas.drawLines(new float[] {l, t, l + c, t, l, t, l, t + c, r, t, r - c, t, r, t, r, t + c,
                l, b, l + c, b, l, b, l, b - c, r, b, r - c, b, r, b, r, b - c}, cornerPaint);
    }
}
