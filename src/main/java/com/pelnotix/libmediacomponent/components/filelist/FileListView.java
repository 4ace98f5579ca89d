/*
 * Hosts a RecyclerView of FileItemInfo rows inside a pull-to-refresh layout, with an edit bar for
 * selecting, deleting and downloading many items at once. Construction reads styled attributes,
 * inflates the layout, wires the gesture, touch, scroll and button listeners, and creates the
 * adapter last; renderList then fills deviceFileList, installs the adapter's listeners and
 * attaches it. Refresh and load-more fetch from RefreshCallback on a worker thread and post the
 * merge back to the UI thread. operationMode decides whether a click toggles a row's check and
 * whether the edit bar shows.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.icatchtek.baseutil.log.AppLog;
import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A vertical LinearLayout whose single child tree comes from media_file_recycler_list_layout,
 * inflated in initView.
 */
public class FileListView extends LinearLayout {

    private final static String TAG = "FileListView";
    private int refresh_mode = 0; //0:禁止下拉刷新，上拉加载； 1:启用下拉刷新，禁止上拉加载； 2:禁止下拉刷新，启用上拉加载； 3:启用下拉刷新，上拉加载均可；

    private RecyclerView deviceFileListView;
    private FileListRecyclerViewAdapter adapter;
    /**
     * The rows shown, handed to the adapter when it is built; every change made here is followed
     * by a notify call on the adapter so the views catch up.
     */
    private List<FileItemInfo> deviceFileList = new ArrayList<>();
    private ItemContentClickListener itemContentClickListener;

    private RefreshCallback refreshListener;

    /**
     * Starts in browse mode, so the edit bar is hidden and clicks only go to
     * itemContentClickListener until enterEditMode runs.
     */
    private OperationMode operationMode = OperationMode.MODE_BROWSE;
    private OperationModeListener operationModeListener;

    private EditBtnClickListener editBtnClickListener;

    private LinearLayout editLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView editSelectedNumTxv;

    ImageButton editSelectBtn;

    ImageButton editDeleteBtn;

    ImageButton editDownloadBtn;

    private AttributeSet attrs;

    private Context context;

    private int editSelectAllResId = R.drawable.media_select;

    private int editUnselectAllResId = R.drawable.media_unselect;

    private int editDeleteResId = R.drawable.meida_delete_white_24dp;

    private int editDownloadResId = R.drawable.meida_file_download_white_24dp;

    /**
     * initView overwrites this default with -1 when the edit_bar_height attribute is absent, so 45
     * never survives construction.
     */
    private int editBarHeight = 45;

    /**
     * initView replaces this with a resource id or -1; setEditBarbackground ignores -1, so the
     * field keeps Color.WHITE and the edit bar keeps its inflated background.
     */
    private int editBarbackground = Color.WHITE;

    private int layoutType = PhotoWallLayoutType.PREVIEW_TYPE_GRID;

    /**
     * Cleared after the first empty page; nothing in this class sets it back to true.
     */
    private boolean isMore = true; //加载更多标识

    /**
     * Mirrors the last setRefreshMode value; onLoadMore only loads when it is 2 or 3, and any
     * other value blocks loading.
     */
    private int curRefreshMode;

    /**
     * Read only when setLayoutType builds a GridLayoutManager, so a new count shows after the next
     * renderList or changeLayoutType.
     */
    private int gridSpanCount = 3;

    public FileListView(Context context) {
        this(context, null);
    }

    public FileListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.attrs = attrs;
        this.context = context;
        // With no attributes given, each getter below returns the default passed to it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FileListView);
        layoutType = typedArray.getInt(R.styleable.FileListView_layout_type, PhotoWallLayoutType.PREVIEW_TYPE_GRID);
        gridSpanCount = typedArray.getInteger(R.styleable.FileListView_grid_span_count, 3);
        refresh_mode = typedArray.getInteger(R.styleable.FileListView_refresh_mode, 0);

        editSelectAllResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_select_all_icon, editSelectAllResId);
        editUnselectAllResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_cancel_all_icon, editUnselectAllResId);
        editDeleteResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_delete_icon, editDeleteResId);
        editDownloadResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_download_icon, editDownloadResId);
        editBarHeight = typedArray.getInteger(R.styleable.FileListView_edit_bar_height, -1);
        editBarbackground = typedArray.getResourceId(R.styleable.FileListView_edit_bar_background, -1);

        // The array must not be read after recycle, so every attribute is copied into fields
        // first.
        typedArray.recycle();

        // Inflating with this as the root attaches the layout, which is why findViewById works on
        // the lines that follow.
        LayoutInflater.from(context).inflate(R.layout.media_file_recycler_list_layout, this);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));

        editLayout = findViewById(R.id.edit_layout);
        editSelectedNumTxv = findViewById(R.id.info_selected_num);

        editSelectBtn = findViewById(R.id.action_select);
        editDeleteBtn = findViewById(R.id.action_delete);
        editDownloadBtn = findViewById(R.id.action_download);

        // These setters skip ids that are not positive, so an attribute that came back as -1
        // leaves the inflated look unchanged.
        setEditSelectAllResId(editSelectAllResId);
        setEditUnselectAllResId(editUnselectAllResId);
        setEditDeleteResId(editDeleteResId);
        setEditDownloadResId(editDownloadResId);
        setEditBarbackground(editBarbackground);
        setEditBarHeight(editBarHeight);

        // operationMode is still MODE_BROWSE here, so the edit bar always starts hidden.
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE ? GONE : VISIBLE);

        // Change animations are turned off so the many notifyItemChanged and notifyDataSetChanged
        // calls redraw rows in place without a crossfade.
        deviceFileListView = findViewById(R.id.list_view);
        ((SimpleItemAnimator) deviceFileListView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Enables the pull gesture for modes 1 and 3 only; load-more is gated separately in
        // onLoadMore.
        setRefreshMode(refresh_mode);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh gesture fetches refreshListener.refreshData() on a worker
                // thread; its rows go in front on the UI thread, which then ends the refresh.
                if (refreshListener != null) {
                    // refreshData runs on this worker thread and must not touch views; adapter is
                    // non-null here because it is assigned at the end of initView.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<FileItemInfo> list = refreshListener.refreshData();
                            deviceFileListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (list != null && !list.isEmpty()) {
                                        // New rows go in front: a refresh returning 2 items onto
                                        // 10 gives 12, with the new pair at positions 0 and 1.
                                        deviceFileList.addAll(0, list);
                                    }
                                    adapter.notifyDataSetChanged();
                                    refreshComplete();
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        // Positions at or past deviceFileList.size() have no backing item, so both handlers return
        // before deviceFileList.get could throw.
        deviceFileListView.addOnItemTouchListener(new OnRecyclerItemClickListener(deviceFileListView) {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder viewHolder) {
                AppLog.d(TAG, "onItemClick position:" + position);
                if (position >= deviceFileList.size()) return;
                // 编辑模式下切换该项的选中状态
                if (adapter != null && operationMode == OperationMode.MODE_EDIT) {
                    adapter.setItemChecked(position, !adapter.isItemChecked(position));
                    adapter.notifyItemChanged(position);
                }

                // The listener is told in both modes, after any edit-mode toggle, so it sees the
                // new checked state.
                if (itemContentClickListener != null) {
                    itemContentClickListener.itemOnClick(deviceFileList.get(position), position);
                }
            }

            @Override
            public void onItemLongClick(int position, View view, RecyclerView.ViewHolder viewHolder) {
                AppLog.d(TAG, "onItemLongClick position:" + position);
                if (position >= deviceFileList.size()) return;
                if (itemContentClickListener != null) {
                    itemContentClickListener.itemOnLongClick(deviceFileList.get(position), position);
                }
            }
        });

        // Fires on scroll; the refresh mode is checked at that moment, so a later setRefreshMode
        // takes effect without rewiring.
        deviceFileListView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // 加载更多数据
                if (curRefreshMode == 3 || curRefreshMode == 2) {
                    loadMoreFile();
                }
            }
        });

        // The owner deletes the selected items and reports back through DeleteResponse; rows are
        // removed only when delete is true and the returned list is non-empty.
        editDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBtnClickListener != null && adapter != null) {
                    editBtnClickListener.deleteOnClick(adapter.getSelectedItem(), new DeleteResponse() {
                        @Override
                        public void onComplete(boolean delete, List<FileItemInfo> items) {
                            if (delete) {
                                if (items != null && items.size() > 0) {
                                    // removeAll matches by equals on FileItemInfo; the callback
                                    // may arrive off the UI thread, so the removal, the notify
                                    // and the count are posted to it. A position past the rows
                                    // checks nothing but tells the listener the selection left.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            deviceFileList.removeAll(items);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                                adapter.setItemChecked(deviceFileList.size(), false);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });

        editDownloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBtnClickListener != null && adapter != null) {
                    // Download gets only the current selection; the list is not changed here.
                    editBtnClickListener.downloadOnClick(adapter.getSelectedItem());
                }
            }
        });

        editSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Holds the new state, the opposite of the current one: if all rows are
                    // checked, the tap clears them all and the icon switches to
                    // editUnselectAllResId.
                    boolean hasSelectedAll = !adapter.isSelectedAll();
                    adapter.setSelectAll(hasSelectedAll);
                    editSelectBtn.setImageResource(hasSelectedAll ? editSelectAllResId : editUnselectAllResId);
                }
            }
        });

        MediaLog.d(TAG, "init view");
        // Built last, after the listeners above; they read adapter when an event fires, not when
        // they are registered.
        adapter = new FileListRecyclerViewAdapter(this.context, deviceFileList, this.attrs, operationMode);
    }

    /**
     * Precondition: refreshListener must be set, because getModeData is called on it without a
     * null check.
     */
    public synchronized void loadMoreFile() {
        if (adapter == null) return;
        if (adapter.getLoadState() == adapter.LOADING || adapter.getLoadState() == adapter.LOADING_END)
            return;
        // The state is set to LOADING before the thread starts; together with synchronized, this
        // makes the check-and-set above atomic for callers.
        adapter.setLoadState(adapter.LOADING);
        // Once an empty page has been returned, isMore stays false, so each later call goes
        // straight to LOADING_END with no fetch.
        if (isMore) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread; the result is merged only inside the posted
                    // Runnable.
                    List<FileItemInfo> resultList = refreshListener.getModeData();
                    deviceFileListView.post(new Runnable() {
                        @Override
                        public void run() {
                            //如果返回的数据不为空，则表示还可以加载数据
                            if ((resultList != null) && (resultList.size() != 0)) {
                                // Pages are appended at the end, unlike refresh rows, which go in
                                // front.
                                deviceFileList.addAll(resultList);
                                adapter.setLoadState(adapter.LOADING_COMPLETE);
                                adapter.notifyDataSetChanged();
                                // Also ends a pull-refresh spinner if one is showing, since both
                                // share the swipe layout.
                                refreshComplete();//加载完成之后取消刷新（刷新也会有刷新动画）
                            } else {
                                //如果返回是数据为空，则表明已经到最后一页，显示到底提示
                                adapter.setLoadState(adapter.LOADING_END);
                                // The LOADING_END state set here is also what makes the early
                                // return above skip every later call.
                                isMore = false;
                            }
                        }
                    });

                }
            }).start();
        } else {
            // Reached when an earlier page came back empty; it replaces the LOADING set above so
            // the end state shows again.
            adapter.setLoadState(adapter.LOADING_END);
        }
    }

    /**
     * Only stores the count; the layout manager is not rebuilt here.
     */
    public void setGridSpanCount(int gridSpanCount) {
        this.gridSpanCount = gridSpanCount;
    }

    public void setRecyclerViewVisibility(int visibility) {
        if (deviceFileListView != null) deviceFileListView.setVisibility(visibility);
    }

    /**
     * Setting the adapter again makes the RecyclerView drop its current views and bind fresh ones.
     */
    private void setRecyclerViewAdapter(FileListRecyclerViewAdapter adapter) {
        if (deviceFileListView != null) {
            deviceFileListView.setAdapter(adapter);
        }
    }

    private void setRecyclerViewLayoutManager(RecyclerView.LayoutManager layout) {
        if (deviceFileListView != null) {
            deviceFileListView.setLayoutManager(layout);
        }
    }

    /**
     * Ids of 0 or below are ignored, so -1 from a missing attribute keeps the current icon.
     */
    public void setEditDeleteResId(int editDeleteResId) {
        if (editDeleteResId > 0) {
            this.editDeleteResId = editDeleteResId;
            if (editDeleteBtn != null) {
                editDeleteBtn.setImageResource(editDeleteResId);
            }
        }
    }

    public void setEditDownloadResId(int editDownloadResId) {
        if (editDownloadResId > 0) {
            this.editDownloadResId = editDownloadResId;
            if (editDownloadBtn != null) {
                editDownloadBtn.setImageResource(editDownloadResId);
            }
        }
    }

    /**
     * Only stores the id; the select button shows it on the next select-all tap or selection
     * callback.
     */
    public void setEditSelectAllResId(int editSelectAllResId) {
        if (editSelectAllResId > 0) {
            this.editSelectAllResId = editSelectAllResId;
        }
    }

    public void setEditUnselectAllResId(int editUnselectAllResId) {
        if (editUnselectAllResId > 0) {
            this.editUnselectAllResId = editUnselectAllResId;
        }
    }

    /**
     * Takes a drawable or color resource id, not a color value; 0 or below is ignored.
     */
    public void setEditBarbackground(int editBarbackground) {
        if (editBarbackground > 0) {
            this.editBarbackground = editBarbackground;
            if (editLayout != null) {
                editLayout.setBackgroundResource(editBarbackground);
            }
        }
    }

    public void setEditDownloadVisibility(int visibility) {
        if (editDownloadBtn != null) {
            editDownloadBtn.setVisibility(visibility);
        }
    }

    public void setEditDeleteVisibility(int visibility) {
        if (editDeleteBtn != null) {
            editDeleteBtn.setVisibility(visibility);
        }
    }

    public void setEditBarHeight(int editBarHeight) {
        this.editBarHeight = editBarHeight;
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    /**
     * The list passed in must not be null, since addAll is called on it; the previous contents are
     * cleared first, so this replaces the list rather than appending to it.
     */
    public void renderList(List<FileItemInfo> fileItemInfoList) {
        MediaLog.d(TAG, "renderList");
        deviceFileList.clear();
        deviceFileList.addAll(fileItemInfoList);

        // Per-row download and delete actions raised inside the adapter are forwarded to
        // itemContentClickListener with the row's item and position.
        adapter.setMediaListItemClickListener(new MediaListItemClickListener() {
            @Override
            public void download(FileItemInfo item, int position) {
                if (itemContentClickListener != null) {
                    itemContentClickListener.downloadOnClick(item, position);
                }
            }

            @Override
            public void delete(FileItemInfo item, int position) {
                if (itemContentClickListener != null) {
                    itemContentClickListener.deleteOnClick(item, position);
                }
            }
        });

        // This call replaces any listener given earlier through setMultipleSelectionListener with
        // one that updates the edit bar.
        adapter.setMultipleSelectionListener(new MultipleSelectionListener() {
            @Override
            public void onItemsSelected(List<FileItemInfo> items) {
                if (items != null) {
                    String selectedNum = context.getString(R.string.media_selected_num);
                    // The $1$ placeholder in the string resource becomes the count, so 4 selected
                    // items put "4" where $1$ stood.
                    selectedNum = selectedNum.replace("$1$", String.valueOf(items.size()));
                    editSelectedNumTxv.setText(selectedNum);

                    boolean hasSelectedAll = adapter.isSelectedAll();
                    // The icon follows the adapter's own select-all check, so selecting the last
                    // row by hand also switches to editSelectAllResId.
                    editSelectBtn.setImageResource(hasSelectedAll ? editSelectAllResId : editUnselectAllResId);
                }
            }
        });

        // The layout manager and view type are set before the adapter is attached, so the first
        // bind already uses the right row layout.
        setLayoutType(layoutType);
        setRecyclerViewAdapter(adapter);
    }

    /**
     * A list or quick list gets a linear manager, a grid gridSpanCount columns; other values leave
     * the manager unchanged.
     */
    private void setLayoutType(int layoutType) {
        if (layoutType == PhotoWallLayoutType.PREVIEW_TYPE_LIST) {
            if (adapter != null) adapter.setCurViewType(FileListRecyclerViewAdapter.TYPE_LIST);
            setRecyclerViewLayoutManager(new LinearLayoutManager(context));
        } else if (layoutType == PhotoWallLayoutType.PREVIEW_TYPE_GRID) {
            if (adapter != null) adapter.setCurViewType(FileListRecyclerViewAdapter.TYPE_GRID);
            setRecyclerViewLayoutManager(new GridLayoutManager(context, gridSpanCount));
        } else if (layoutType == PhotoWallLayoutType.PREVIEW_TYPE_QUICK_LIST) {
            if (adapter != null) adapter.setCurViewType(FileListRecyclerViewAdapter.TYPE_QUICK_LIST);
            setRecyclerViewLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Returns early for the current type, so calling it twice with the list type rebuilds nothing
     * the second time.
     */
    public void changeLayoutType(int layoutType) {
        if (this.layoutType == layoutType) return;
        this.layoutType = layoutType;
        setLayoutType(layoutType);

        // Re-attaching the adapter forces every row to be recreated with the new view type.
        if (adapter != null) setRecyclerViewAdapter(adapter);
    }

    public void setItemContentClickListener(ItemContentClickListener itemContentClickListener) {
        this.itemContentClickListener = itemContentClickListener;
    }

    public void setRefreshListener(RefreshCallback refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Private; the public enter and exit methods repeat its steps inline, and enterEditMode also
     * checks a row.
     */
    private void setOperationMode(OperationMode operationMode) {
        this.operationMode = operationMode;
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE ? GONE : VISIBLE);
        if (adapter != null) {
            adapter.setOperationMode(operationMode);
            adapter.notifyDataSetChanged();
        }
        if (operationModeListener != null) operationModeListener.onChanged(operationMode);
    }

    /**
     * The row at targetPosition is checked before the adapter learns the mode, and one full notify
     * then redraws all rows with their boxes.
     */
    public void enterEditMode(int targetPosition) {
        operationMode = OperationMode.MODE_EDIT;
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE ? View.GONE : View.VISIBLE);

        if (adapter != null) {
            adapter.setItemChecked(targetPosition, true);
            adapter.setOperationMode(operationMode);
            adapter.notifyDataSetChanged();
        }
        if (operationModeListener != null) operationModeListener.onChanged(operationMode);
    }

    /**
     * The adapter's checked set is not cleared here.
     */
    public void exitEditMode() {
        operationMode = OperationMode.MODE_BROWSE;
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE ? GONE : VISIBLE);
        if (adapter != null) {
            adapter.setOperationMode(operationMode);
            adapter.notifyDataSetChanged();
        }
        if (operationModeListener != null) operationModeListener.onChanged(operationMode);
    }

    public void setOperationModeListener(OperationModeListener operationModeListener) {
        this.operationModeListener = operationModeListener;
    }

    public void setMultipleSelectionListener(MultipleSelectionListener multipleSelectionListener) {
        if (adapter != null) adapter.setMultipleSelectionListener(multipleSelectionListener);
    }

    /**
     * Values outside 0 to 3 leave the pull gesture as it was but are still stored, which turns off
     * load-more.
     */
    public void setRefreshMode(int refreshMode) {
        curRefreshMode = refreshMode;
        switch (refreshMode) {
            case 0: {
                swipeRefreshLayout.setEnabled(false);
            }
            break;
            case 1: {
                swipeRefreshLayout.setEnabled(true);
            }
            break;
            case 2: {
                swipeRefreshLayout.setEnabled(false);
            }
            break;
            case 3: {
                swipeRefreshLayout.setEnabled(true);
            }
            break;
        }
    }

    /**
     * Null is returned only when there is no adapter, which cannot happen after construction.
     */
    public List<FileItemInfo> getMultipleSelectionItems() {
        if (adapter != null) {
            return adapter.getSelectedItem();
        }
        return null;
    }

    public void enableChecked(boolean enableChecked) {
        if (adapter != null) {
            adapter.setEnableChecked(enableChecked);
        }
    }

    public void enableDownload(boolean enableDownload) {
        if (adapter != null) {
            adapter.setEnableDownload(enableDownload);
        }
    }

    public void enableDelete(boolean enableDelete) {
        if (adapter != null) {
            adapter.setEnableDelete(enableDelete);
        }
    }

    public void setDeviceId(String deviceId) {
        if (adapter != null) {
            adapter.setDeviceId(deviceId);
        }
    }

    /**
     * A row matches on an equal file handle or the same file name; only the first match is
     * removed, so with two rows of one name the later one stays.
     */
    public void markDeleted(FileItemInfo fileItemInfo) {
        int index = -1;
        FileItemInfo temp;
        for (int i = 0; i < deviceFileList.size(); i++) {
            temp = deviceFileList.get(i);
            if (temp.getFileHandle() == fileItemInfo.getFileHandle() || Objects.equals(temp.getFileName(), fileItemInfo.getFileName())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            deviceFileList.remove(index);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Redraws every bound row with one full notify.
     */
    public void markDownloaded(FileItemInfo fileItemInfo) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void setEditBtnClickListener(EditBtnClickListener editBtnClickListener) {
        this.editBtnClickListener = editBtnClickListener;
    }

    /**
     * Safe to call when no refresh is running: it only acts while the spinner is showing.
     */
    public void refreshComplete() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);//取消刷新状态，会隐藏刷新控件
            }
        }
    }

    /**
     * itemOnClick and itemOnLongClick come from the touch listener; downloadOnClick and
     * deleteOnClick come from per-row actions wired in renderList.
     */
    public interface ItemContentClickListener {
        void itemOnClick(FileItemInfo item, int position);

        void itemOnLongClick(FileItemInfo item, int position);

        void downloadOnClick(FileItemInfo item, int position);

        void deleteOnClick(FileItemInfo item, int position);
    }

    /**
     * deleteOnClick receives the selection and must call respond; rows stay in the list until
     * onComplete reports success with a non-empty list.
     */
    public interface EditBtnClickListener {
        void downloadOnClick(List<FileItemInfo> items);

        void deleteOnClick(List<FileItemInfo> items, DeleteResponse respond);
    }

    public interface DeleteResponse {
        void onComplete(boolean deleteSuccess, List<FileItemInfo> deletedItems);
    }

    public interface OperationModeListener {
        void onChanged(OperationMode operationMode);
    }

    /**
     * Both methods are called on worker threads; refreshData rows are put in front, getModeData
     * rows are appended, and a null or empty page from getModeData ends paging for good.
     */
    public interface RefreshCallback {
        List<FileItemInfo> refreshData();

        List<FileItemInfo> getModeData();
    }
}
