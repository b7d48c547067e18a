/*
 * Each touch that reaches the RecyclerView goes to a GestureDetector first. When the detector
 * reports a finished single tap over a row, that row view and its adapter position go to the
 * listener. The detector and the listener are set once, in the constructor.
 */
package app.video.editor.kit.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a row of a RecyclerView as onItemClick(row view, adapter position).
 * Scrolls and other gestures pass through.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final OnItemClickListener listener;
    public final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This returns true only when a single tap lifts, so gestureDetector.onTouchEvent
                // is true for that one event and the click fires once per tap.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // This is null when the touch falls between rows or past the last one, and then no click
        // is reported.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a row that is being
            // removed or has not been laid out yet.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false keeps the touch stream with the RecyclerView and its rows, so scrolling
        // and the rows' own clicks still work.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
