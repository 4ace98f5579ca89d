/*
 * Feeds each touch that the RecyclerView passes through its intercept step to a GestureDetector.
 * The detector's tap and long-press callbacks find the row under the event and call the matching
 * abstract method. Intercepting is never claimed, so rows keep their own clicks and the list keeps
 * scrolling.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into onItemClick and onItemLongClick with
 * the row's adapter position, its view and its holder. A row without an adapter position (while
 * an update waits for layout) reports nothing. The touch itself is not consumed.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dispatch(e, false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dispatch(e, true);
            }
        });
    }

    private void dispatch(MotionEvent e, boolean longPress) {
        // Event coordinates are relative to the RecyclerView, as findChildViewUnder expects; a
        // touch between or outside rows finds no child and reports nothing.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (longPress) {
            onItemLongClick(position, child, holder);
        } else {
            onItemClick(position, child, holder);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Because false is returned, RecyclerView keeps offering each later event of the gesture
        // here rather than routing it to onTouchEvent, so the detector sees the whole gesture
        // through this method.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(int position, View view, RecyclerView.ViewHolder holder);

    public abstract void onItemLongClick(int position, View view, RecyclerView.ViewHolder holder);
}
