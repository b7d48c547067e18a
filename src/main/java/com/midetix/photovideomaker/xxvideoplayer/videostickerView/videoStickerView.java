/*
 * Holds a list of stickers, each drawn through its own matrix, and one current sticker that also
 * gets corner icons unless the view is locked. onTouchEvent decides at touch down between an icon
 * of the current sticker (MODE_ICON, which hands later events to that icon), a sticker under the
 * finger (MODE_DRAG), or nothing. Drag and zoom both rebuild the matrix from downMatrix on every
 * move, so small errors don't add up. zoomAndRotateCurrentSticker switches to MODE_ZOOM, after
 * which ACTION_MOVE keeps calling it while the icon stays current. The optional listener hears
 * adds, deletes, flips, touch downs, clicks, drag ends and double taps.
 */
package com.midetix.photovideomaker.xxvideoplayer.videostickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import e.g.a.a.sticker.DrawableSticker;
import e.g.a.a.sticker.Sticker;
import e.g.a.a.sticker.StickerIcon;

/**
 * Draws its stickers and, around the current one, the icons at the corners that
 * Sticker.fillCorners gives (icon position 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right).
 * A touch on an icon goes to that icon; a touch on a sticker makes it current and drags it.
 */
public class videoStickerView extends View {
    /**
     * Values for mode, which describes the gesture under way. Only zoomAndRotateCurrentSticker
     * sets MODE_ZOOM.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_ICON = 2;
    public static final int MODE_ZOOM = 3;

    /**
     * Drawing order: later stickers draw on top, and findSticker searches from the end so the top
     * one wins a touch.
     */
    public final List<Sticker> stickers = new ArrayList<>();
    /**
     * Each icon's position must be 0 to 3, because it picks a corner pair in mappedCorners.
     */
    public List<StickerIcon> icons = new ArrayList<>();
    public Sticker currentSticker;
    public StickerIcon currentIcon;
    public OnStickerOperationListener onStickerOperationListener;
    /**
     * While true, onDraw skips the icons and onTouchEvent refuses all touches.
     */
    public boolean locked;
    /**
     * Read only by addSticker, so changing it affects later stickers and leaves existing ones as
     * they are.
     */
    public boolean constrained;
    public int mode = MODE_NONE;

    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final GestureDetector gestureDetector;
    /**
     * A release closer than this to the down point counts as a click rather than a drag.
     */
    public final int touchSlop;
    /**
     * The current sticker's matrix at touch down. Drag and zoom start from it again on each move.
     */
    public final Matrix downMatrix = new Matrix();
    /**
     * The current sticker's center in view coordinates at touch down, used as the pivot for zoom
     * and rotation.
     */
    public final PointF midPoint = new PointF();
    /**
     * Four x,y corner pairs in sticker coordinates; mappedCorners holds the same pairs after the
     * matrix maps them to the view.
     */
    public final float[] corners = new float[8];
    public final float[] mappedCorners = new float[8];
    public final float[] mappedCenter = new float[2];
    public final float[] center = new float[2];
    public float downX;
    public float downY;
    /**
     * Distance and angle from midPoint to the finger at touch down, the baselines for scale and
     * rotation.
     */
    public float oldDistance;
    public float oldRotation;

    public videoStickerView(Context context) {
        this(context, null);
    }

    public videoStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public videoStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The icon drawables are white, so their circles are a translucent dark.
        iconPaint.setColor(Color.argb(128, 0, 0, 0));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap with no current sticker, or with no listener set, is consumed and
                // does nothing.
                if (currentSticker != null && onStickerOperationListener != null)
                    onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            // Only DrawableStickers are drawn. Other Sticker types stay in the list and
            // findSticker still hits them, but they are invisible.
            if (!(sticker instanceof DrawableSticker))
                continue;
            DrawableSticker drawableSticker = (DrawableSticker) sticker;
            canvas.save();
            // concat applies the sticker's matrix on top of the canvas's, so bounds2 is given in
            // the sticker's own coordinates.
            canvas.concat(sticker.matrix);
            drawableSticker.drawable.setBounds(drawableSticker.bounds2);
            drawableSticker.drawable.draw(canvas);
            canvas.restore();
        }
        // A locked view draws no icons, so a capture of it shows no handles.
        if (locked || currentSticker == null)
            return;
        // Icons are placed again on each draw, so they follow the sticker's latest matrix.
        placeIcons();
        for (StickerIcon icon : icons)
            icon.drawIcon(canvas, iconPaint);
    }

    /**
     * Centers each icon on its corner of the current sticker.
     */
    public void placeIcons() {
        currentSticker.fillCorners(corners);
        currentSticker.matrix.mapPoints(mappedCorners, corners);
        for (StickerIcon icon : icons) {
            // Example: position 3 reads mappedCorners[6] and [7], the bottom-right corner.
            icon.centerX = mappedCorners[icon.position * 2];
            icon.centerY = mappedCorners[icon.position * 2 + 1];
            // Offset by half the icon's size, so the icon's center sits on the corner.
            icon.matrix.setTranslate(icon.centerX - icon.getWidth() / 2f, icon.centerY - icon.getHeight() / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked view takes no touches.
        if (locked)
            return false;
        // Every event goes to the detector first, so a double tap is seen whatever the mode.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mode = MODE_NONE;
                currentIcon = null;
                if (currentSticker != null) {
                    // Zooming works from the state at touch down: the center, and the distance and
                    // angle from it to the finger.
                    currentSticker.mapCenter(midPoint, mappedCenter, center);
                    oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
                    oldRotation = angle(midPoint.x, midPoint.y, downX, downY);
                    downMatrix.set(currentSticker.matrix);
                    // Icons exist only around a current sticker, so an icon hit is only looked for
                    // then.
                    currentIcon = findIcon(downX, downY);
                }
                if (currentIcon != null) {
                    mode = MODE_ICON;
                    currentIcon.onDown(this, event);
                } else {
                    // A miss sets currentSticker to null, which also removes the icons on the next
                    // draw.
                    currentSticker = findSticker(downX, downY);
                    if (currentSticker != null) {
                        mode = MODE_DRAG;
                        // Takes the new sticker's matrix; the one stored above belonged to the
                        // previously current sticker.
                        downMatrix.set(currentSticker.matrix);
                        if (onStickerOperationListener != null)
                            onStickerOperationListener.onStickerTouchedDown(currentSticker);
                    }
                }
                invalidate();
                // Touches that miss every sticker and icon go on to the views below.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG && currentSticker != null) {
                    // Example: a finger moved from (100,100) to (130,80) translates the sticker by
                    // (30,-20) from its matrix at touch down.
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                } else if (currentIcon != null) {
                    currentIcon.onMove(this, event);
                    // Runs after the icon's onMove, once that icon has entered zoom mode.
                    if (mode == MODE_ZOOM)
                        zoomAndRotateCurrentSticker(event);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.onUp(this, event);
                } else if (mode == MODE_DRAG && currentSticker != null && onStickerOperationListener != null) {
                    // Example: if touchSlop is 24, a release 10 px from the down point reports a
                    // click, and one 40 px away reports a drag end.
                    if (distance(downX, downY, event.getX(), event.getY()) < touchSlop)
                        onStickerOperationListener.onStickerClicked(currentSticker);
                    else
                        onStickerOperationListener.onStickerDragFinished(currentSticker);
                }
                // Cleared on every release. The next touch down starts from nothing.
                mode = MODE_NONE;
                currentIcon = null;
                invalidate();
                break;
        }
        // Moves and releases are always consumed, even after a down that returned false.
        return true;
    }

    public StickerIcon findIcon(float x, float y) {
        // Placed first, so the hit test uses the sticker's current matrix even if no draw has
        // happened since it changed.
        placeIcons();
        for (StickerIcon icon : icons) {
            // The hit radius is the larger of the icon's radius and half its larger side. Example:
            // a 36 by 36 icon with radius 30 is hit within 30 px of its center.
            float reach = Math.max(icon.radius, Math.max(icon.getWidth(), icon.getHeight()) / 2f);
            if (distance(icon.centerX, icon.centerY, x, y) <= reach)
                return icon;
        }
        return null;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    public Sticker findSticker(float x, float y) {
        // Searches from the last sticker back to the first, so overlapping stickers resolve to the
        // one drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).containsPoint(new float[]{x, y}))
                return stickers.get(i);
        }
        return null;
    }

    /**
     * Scales and turns the current sticker about its center, by how the distance and angle from
     * the center to the finger changed since touch down. Later moves of the same touch keep
     * zooming.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null)
            return;
        mode = MODE_ZOOM;
        // Example: the finger was 100 px from the center at down and is 150 px now, so scale is
        // 1.5. An angle of 0° then 90° gives a rotation of 90.
        float scale = distance(midPoint.x, midPoint.y, event.getX(), event.getY()) / oldDistance;
        float rotation = angle(midPoint.x, midPoint.y, event.getX(), event.getY()) - oldRotation;
        // Starting from downMatrix makes scale and rotation relative to touch down, not to the
        // previous move.
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        currentSticker.matrix.postRotate(rotation, midPoint.x, midPoint.y);
        invalidate();
    }

    /**
     * Adds the sticker at the view's center (position 1, the value the callers pass) and makes it
     * current. A constrained view scales it to fit half the view, so it stays inside with room
     * for its icons.
     */
    public void addSticker(Sticker sticker, int position) {
        float width = sticker.getWidth();
        float height = sticker.getHeight();
        sticker.matrix.reset();
        // Example: a 200 by 100 sticker in a 1000 by 800 view is moved to (400,350), which puts
        // its center at the view's center.
        sticker.matrix.postTranslate((getWidth() - width) / 2f, (getHeight() - height) / 2f);
        if (constrained) {
            // Continuing the example: min(1000/200, 800/100) / 2 = min(5, 8) / 2 = 2.5 about the
            // view's center, so the sticker becomes 500 by 250.
            float scale = Math.min(getWidth() / width, getHeight() / height) / 2f;
            sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        // Added at the end, so it draws on top of the others and wins overlapping touches.
        stickers.add(sticker);
        currentSticker = sticker;
        if (onStickerOperationListener != null)
            onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
    }

    public void removeCurrentSticker() {
        if (currentSticker == null)
            return;
        Sticker sticker = currentSticker;
        // Removes the sticker from the list and leaves no sticker current, so no icons are drawn
        // until another is touched or added.
        stickers.remove(sticker);
        currentSticker = null;
        if (onStickerOperationListener != null)
            onStickerOperationListener.onStickerDeleted(sticker);
        invalidate();
    }

    /**
     * direction 1 mirrors the current sticker left to right, 2 top to bottom, about its center.
     */
    public void flipCurrentSticker(int direction) {
        if (currentSticker == null)
            return;
        // The pivot is in sticker coordinates because preScale applies before the matrix's
        // existing transforms.
        float cx = currentSticker.getWidth() / 2f;
        float cy = currentSticker.getHeight() / 2f;
        // direction is read as bits, so 3 flips the sticker both ways.
        if ((direction & 1) != 0) {
            currentSticker.matrix.preScale(-1.0f, 1.0f, cx, cy);
            currentSticker.flippedHorizontally = !currentSticker.flippedHorizontally;
        }
        if ((direction & 2) != 0) {
            currentSticker.matrix.preScale(1.0f, -1.0f, cx, cy);
            currentSticker.flippedVertically = !currentSticker.flippedVertically;
        }
        if (onStickerOperationListener != null)
            onStickerOperationListener.onStickerFlipped(currentSticker);
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Replaces the whole list. Every icon needs a position from 0 to 3.
     */
    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /**
     * Redraws so the icons disappear or reappear at once.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Straight-line distance between the two points.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static float angle(float x1, float y1, float x2, float y2) {
        // Degrees from -180 to 180. y grows downward on screen, so a positive angle turns
        // clockwise.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * Callbacks the view makes about sticker changes. The listener is optional, and each call is
     * skipped while it is null.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
