package com.pelnotix.libmediacomponent.components.filelist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a list that was scrolled towards its end comes to rest with its last item
 * shown. Works with LinearLayoutManager and GridLayoutManager.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private boolean scrollingToEnd = false;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only a list coming to rest counts, and only when its last movement went forward.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !scrollingToEnd) {
            return;
        }
        // GridLayoutManager extends LinearLayoutManager; any other manager throws
        // ClassCastException here.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Zero deltas, such as those sent after a layout pass, keep the direction last seen.
        if (dx != 0 || dy != 0) {
            // A positive step on either axis counts as forward.
            scrollingToEnd = dy > 0 || dx > 0;
        }
    }

    public abstract void onLoadMore();
}
