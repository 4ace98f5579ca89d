/*
 * Provides a pull-to-refresh file list that switches between browsing and an edit mode, which
 * shows a bar with select-all, delete and download buttons. The constructor sets up an empty item
 * list and browse mode. initView then reads XML attributes, inflates the layout, wires the click
 * handlers and builds the adapter over that list. Callers fill the list with renderList and react
 * through the nested listener interfaces. Pull gestures fetch items on a worker thread and post
 * the merge back to the UI thread.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own refresh listener, so pull gestures from the wrapped list arrive in
 * onPullDownToRefresh and onPullUpToRefresh.
 */
public class FileListView2 extends LinearLayout implements PullToRefreshBase.OnRefreshListener2 {
    private static final String TAG = "FileListView";
    private PullToRefreshListView deviceFileListView;
    /**
     * Backing rows for the adapter; this same instance is handed to it in initView, and list
     * positions index it after subtracting the header offset.
     */
    private List<FileItemInfo> deviceFileList;
    private FileListViewAdapter adapter;
    private ItemContentClickListener itemContentClickListener;
    private RefreshCallback refreshListener;
    /**
     * Starts as MODE_BROWSE in the constructor; any other value shows the edit bar.
     */
    private OperationMode operationMode;
    private OperationModeListener operationModeListener;
    private EditBtnClickListener editBtnClickListener;
    /**
     * initView overwrites this default with the refresh_mode attribute, which itself defaults to
     * 1, a pull from the start.
     */
    private int refresh_mode = 0;
    /**
     * Kept so the adapter is built from the same attributes as this view.
     */
    private AttributeSet attrs;
    private Context context;

    private LinearLayout editLayout;
    private TextView editSelectedNumTxv;
    ImageButton editSelectBtn;
    ImageButton editDeleteBtn;
    ImageButton editDownloadBtn;

    /**
     * These four are the fallbacks when the matching attributes are absent, because getResourceId
     * then returns the field's current value.
     */
    private int editSelectAllResId = R.drawable.media_select;
    private int editUnselectAllResId = R.drawable.media_unselect;
    private int editDeleteResId = R.drawable.meida_delete_white_24dp;
    private int editDownloadResId = R.drawable.meida_file_download_white_24dp;
    /**
     * initView overwrites this with the edit_bar_height attribute, read as a plain integer that
     * defaults to -1.
     */
    private int editBarHeight = 45;
    /**
     * -1 means no background resource; setEditBarbackground ignores values at or below zero, so
     * the layout keeps its own background.
     */
    private int editBarbackground = -1;
    /**
     * viewType and column come from the attributes, with defaults 1 and 3.
     */
    private int viewType;
    private int column;

    public FileListView2(Context context) {
        this(context,null);
    }
    public FileListView2(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    /**
     * deviceFileList and operationMode are set before initView, which needs both for the edit bar
     * visibility and the adapter.
     */
    public FileListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        deviceFileList = new ArrayList<>();
        operationMode = OperationMode.MODE_BROWSE;
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs){
        this.attrs = attrs;
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FileListView);
        viewType = typedArray.getInt(R.styleable.FileListView_layout_type,1);
        column = typedArray.getInteger(R.styleable.FileListView_grid_span_count,3);
        refresh_mode = typedArray.getInteger(R.styleable.FileListView_refresh_mode,1);
        editSelectAllResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_select_all_icon,editSelectAllResId);
        editUnselectAllResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_cancel_all_icon,editUnselectAllResId);
        editDeleteResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_delete_icon,editDeleteResId);
        editDownloadResId = typedArray.getResourceId(R.styleable.FileListView_edit_bar_download_icon,editDownloadResId);
        editBarHeight = typedArray.getInteger(R.styleable.FileListView_edit_bar_height,-1);
        editBarbackground = typedArray.getResourceId(R.styleable.FileListView_edit_bar_background,-1);
        // Recycled once every value is copied into a field; the array must not be read after this.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.file_list_layout,this);
        editLayout = findViewById(R.id.edit_layout);
        editSelectedNumTxv = findViewById(R.id.info_selected_num);
        editSelectBtn = findViewById(R.id.action_select);
        editDeleteBtn = findViewById(R.id.action_delete);
        editDownloadBtn = findViewById(R.id.action_download);

        // Running the values back through the setters pushes the icons and background onto the
        // views just found. The select icons are only stored here and are shown when the
        // select-all state changes.
        setEditSelectAllResId(editSelectAllResId);
        setEditUnselectAllResId(editUnselectAllResId);
        setEditDeleteResId(editDeleteResId);
        setEditDownloadResId(editDownloadResId);
        setEditBarbackground(editBarbackground);
        setEditBarHeight(editBarHeight);
        // The mode is still MODE_BROWSE during construction, so the bar starts hidden.
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE?View.GONE:View.VISIBLE);

        deviceFileListView = findViewById(R.id.list_view);
        ListView listView = deviceFileListView.getRefreshableView();

        // A transparent selector removes the default press highlight from rows.
        listView.setSelector(android.R.color.transparent);
        deviceFileListView.setOnRefreshListener(this);
        // Values 0 to 4 map onto the library's modes; see setRefreshMode.
        setRefreshMode(refresh_mode);
        // The proxy covers only the end loading layout, so only the pull-up label changes.
        ILoadingLayout endLabels = deviceFileListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(context.getString(R.string.media_text_pull_up_refresh));
        // Positions are shifted by one because of the pull-to-refresh header view
        deviceFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null){
                    // The adapter records the tapped row in every mode. In edit mode the tap also
                    // flips that row's check, so a checked row becomes unchecked and the reverse.
                    adapter.setSelectItem(position-1,deviceFileList.get(position-1));
                    if(operationMode == OperationMode.MODE_EDIT){
                        adapter.setItemChecked(position-1,!adapter.isItemChecked(position-1));
                    }
                }
                if(itemContentClickListener != null){
                    itemContentClickListener.itemOnClick(deviceFileList.get(position - 1));
                }
            }
        });
        // Set on the inner ListView, whose positions also count the header, hence the same minus
        // one.
        deviceFileListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemContentClickListener != null){
                    itemContentClickListener.itemOnLongClick(deviceFileList.get(position - 1));
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        editDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both must exist. The listener gets the adapter's selected items and a callback
                // to report which of them were deleted.
                if(editBtnClickListener != null && adapter != null){
                    editBtnClickListener.deleteOnClick(adapter.getSelectedItem(), new DeleteResponse() {
                        @Override
                        public void onComplete(boolean delete, List<FileItemInfo> list) {
                            // Rows are removed only when the listener reports success with a
                            // non-empty list. The adapter refresh is posted so it runs on the UI
                            // thread whichever thread the listener answers on, and so is the
                            // removal. Checks are kept by position, so they all go, lest the
                            // rows moving up inherit them; a position past the rows checks
                            // nothing but tells the listener.
                            if(delete){
                                if(list != null && list.size() > 0) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // removeAll matches by equals, so the returned items
                                            // need not be the same instances as the rows.
                                            deviceFileList.removeAll(list);
                                            adapter.setOperationMode(operationMode);
                                            if(adapter != null)adapter.setItemChecked(deviceFileList.size(),false);
                                            if(adapter != null)adapter.notifyDataSetChanged();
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
                if(editBtnClickListener != null && adapter != null){
                    // Only forwards the selection; the rows themselves are left untouched.
                    editBtnClickListener.downloadOnClick(adapter.getSelectedItem());
                }
            }
        });
        editSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null) {
                    // Toggles from the adapter's current state: when all rows are selected this
                    // clears them, otherwise it selects every row, and the icon follows the new
                    // state.
                    boolean selectAll = adapter.isSelectedAll();
                    selectAll = !selectAll;
                    adapter.setSelectAll(selectAll);
                    editSelectBtn.setImageResource(selectAll?editSelectAllResId:editUnselectAllResId);
                }
            }
        });
        MediaLog.d(TAG,"init view");
        // Built last, after every view is wired. The adapter receives deviceFileList itself, the
        // instance later filled by renderList and the refresh callbacks.
        adapter = new FileListViewAdapter(this.context,deviceFileList,this.attrs,operationMode);
    }

    public void setEditDeleteResId(int editDeleteResId) {
        // Zero or negative ids are ignored and the current icon is kept; an absent attribute hands
        // back the existing field value, which is simply applied again.
        if(editDeleteResId <= 0)return;
        this.editDeleteResId = editDeleteResId;
        if(editDeleteBtn != null)editDeleteBtn.setImageResource(editDeleteResId);
    }

    public void setEditDownloadResId(int editDownloadResId) {
        if(editDownloadResId <= 0)return;
        this.editDownloadResId = editDownloadResId;
        if(editDownloadBtn != null)editDownloadBtn.setImageResource(editDownloadResId);
    }

    public void setEditSelectAllResId(int editSelectAllResId) {
        // Only stored; the icon appears when the select button or a selection change redraws it.
        if(editSelectAllResId <= 0)return;
        this.editSelectAllResId = editSelectAllResId;
    }

    public void setEditUnselectAllResId(int editUnselectAllResId) {
        if(editUnselectAllResId <= 0)return;
        this.editUnselectAllResId = editUnselectAllResId;
    }

    public void setEditBarbackground(int editBarbackground) {
        // The -1 from an absent attribute reaches this check and is skipped.
        if(editBarbackground <= 0)return;
        this.editBarbackground = editBarbackground;
        if(editLayout != null)editLayout.setBackgroundResource(editBarbackground);
    }

    public void setEditBarHeight(int editBarHeight) {
        this.editBarHeight = editBarHeight;
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    /**
     * Replaces the rows with the given items, which must not be null because addAll would throw.
     * It then registers adapter callbacks that pass per-row download and delete taps to
     * itemContentClickListener, and attaches the adapter to the list view.
     */
    public void renderList(List<FileItemInfo> list){
        MediaLog.d(TAG,"renderList");
        deviceFileList.clear();
        deviceFileList.addAll(list);
        adapter.setMediaListItemClickListener(new MediaListItemClickListener() {
            @Override
            public void download(FileItemInfo file, int position) {
                if(itemContentClickListener != null){
                    itemContentClickListener.downloadOnClick(file);
                }
            }
            @Override
            public void delete(FileItemInfo file,int position) {
                if(itemContentClickListener != null){
                    itemContentClickListener.deleteOnClick(file);
                }
            }
        });
        adapter.setMultipleSelectionListener(new MultipleSelectionListener() {
            @Override
            public void onItemsSelected(List<FileItemInfo> items) {
                if(items != null){
                    // The count label is built from a literal rather than a string resource; two
                    // checked rows, for example, show Selected(2).
                    editSelectedNumTxv.setText("Selected(" + items.size() + ")");
                    // After each selection change the icon is matched to the adapter's
                    // all-selected state, keeping it in step with the select button.
                    boolean selectAll = adapter.isSelectedAll();
                    editSelectBtn.setImageResource(selectAll?editSelectAllResId:editUnselectAllResId);
                }
            }
        });
        deviceFileListView.setAdapter(adapter);
    }
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
        deviceFileListView.setOnScrollListener(onScrollListener);
    }
    public void setItemContentClickListener(ItemContentClickListener itemContentClickListener) {
        this.itemContentClickListener = itemContentClickListener;
    }
    public void setRefreshListener(RefreshCallback refreshListener) {
        this.refreshListener = refreshListener;
    }
    /**
     * Every mode other than MODE_BROWSE shows the edit bar. The adapter, which clears its checks,
     * is notified so that rows redraw for the new mode, and the count and select-all icon follow.
     */
    public void setOperationMode(OperationMode operationMode) {
        this.operationMode = operationMode;
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE?View.GONE:View.VISIBLE);
        if(adapter != null){
            adapter.setOperationMode(operationMode);
            adapter.setItemChecked(deviceFileList.size(),false);
            adapter.notifyDataSetChanged();
        }
        // The mode listener hears of the change only after the adapter has been updated.
        if(operationModeListener != null)operationModeListener.onChanged(operationMode);
    }
    public void setOperationModeListener(OperationModeListener operationModeListener) {
        this.operationModeListener = operationModeListener;
    }
    public void setMultipleSelectionListener(MultipleSelectionListener multipleSelectionListener) {
        // The listener goes straight to the adapter.
        if(adapter != null)adapter.setMultipleSelectionListener(multipleSelectionListener);
    }
    public void setRefreshMode(final int refresh_mode) {
        // Starts as DISABLED, so any value outside 0 to 4 falls through the empty default branch
        // and disables pulling.
        PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
        switch (refresh_mode){
            case 0:{
                mode =  PullToRefreshBase.Mode.DISABLED;
            }break;
            case 1:{
                mode =  PullToRefreshBase.Mode.PULL_FROM_START;
            }break;
            case 2:{
                mode =  PullToRefreshBase.Mode.PULL_FROM_END;
            }break;
            case 3:{
                mode = PullToRefreshBase.Mode.BOTH;
            }break;
            case 4:{
                mode = PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY;
            }break;
            default:{}
        }
        deviceFileListView.setMode(mode);
    }
    public List<FileItemInfo> getMultipleSelectionItems(){
        if(adapter != null){
            // Delegates to the adapter and returns null only when no adapter exists.
            return adapter.getSelectedItem();
        } else {
            return null;
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Without a refresh listener nothing runs.
        if(refreshListener != null) {
            // refreshData runs on a new worker thread, so it may block. The result is posted back
            // so the list and adapter are changed on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<FileItemInfo> list = refreshListener.refreshData();
                    FileListView2.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // New items go in front of the existing ones, so rows [C, D] and a
                            // result [A, B] give [A, B, C, D]. An empty list takes them as they
                            // come.
                            if (list != null && !list.isEmpty()) {
                                if (deviceFileList.isEmpty()) {
                                    deviceFileList.addAll(list);
                                } else {
                                    deviceFileList.addAll(0, list);
                                }
                            }
                            // Runs even for a null or empty result, so the refresh indicator is
                            // closed after every pull that reaches the worker.
                            adapter.notifyDataSetChanged();
                            refreshComplete();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if(refreshListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getModeData supplies the batch for a pull from the end, which is appended
                    // after the current rows; [A, B] plus [C] gives [A, B, C].
                    final List<FileItemInfo> list = refreshListener.getModeData();
                    FileListView2.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null && !list.isEmpty()) {
                                deviceFileList.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                            refreshComplete();
                        }
                    });
                }
            }).start();
        }
    }

    public void enableChecked(boolean enable){
        // Each feature switch only forwards to the adapter, which decides how rows reflect it.
        if(adapter != null)adapter.setEnableChecked(enable);
    }
    public void enableDownload(boolean enable){
        if(adapter != null)adapter.setEnableDownload(enable);
    }
    public void setEnableDownloadProgress(boolean enable){
        if(adapter != null)adapter.setEnableDownloadProgress(enable);
    }
    public void enableDelete(boolean enable){
        if(adapter != null)adapter.setEnableDelete(enable);
    }

    /**
     * Removes the first row whose handle matches by == or whose name matches by Objects.equals, so
     * two null names also count as a match. file must not be null, and nothing changes when no row
     * matches.
     */
    public void markDeleted(FileItemInfo file){
        int index = -1;
        FileItemInfo temp = null;
        for(int ii = 0; ii < deviceFileList.size();++ii){
            temp = deviceFileList.get(ii);
            if(temp.getFileHandle() == file.getFileHandle() || Objects.equals(temp.getFileName(), file.getFileName())){
                index = ii;
                break;
            }
        }
        if(index >= 0) {
            deviceFileList.remove(index);
            if(adapter != null)adapter.notifyDataSetChanged();
        }
    }

    public void markDownloaded(FileItemInfo file){
        // The argument is not read; every row is redrawn so the adapter can pick up the item's new
        // state.
        if(adapter != null)adapter.notifyDataSetChanged();
    }
    public void updateDownloadProgress(FileItemInfo file){
        if(adapter != null)adapter.notifyDataSetChanged();
    }

    public void setEditBtnClickListener(EditBtnClickListener editBtnClickListener) {
        this.editBtnClickListener = editBtnClickListener;
    }

    public void refreshComplete(){
        // Tells the library the refresh has finished, so the header or footer retracts.
        if(deviceFileListView != null)deviceFileListView.onRefreshComplete();
    }

    /**
     * Callbacks for single-row actions: taps, long presses, and the per-row download and delete
     * buttons relayed by renderList.
     */
    public interface ItemContentClickListener{
        public void itemOnClick(FileItemInfo file);
        public void itemOnLongClick(FileItemInfo file);
        public void downloadOnClick(FileItemInfo file);
        void deleteOnClick(FileItemInfo file);
    }
    /**
     * Both methods are called on a worker thread: refreshData for a pull from the start,
     * getModeData for a pull from the end.
     */
    public interface RefreshCallback{
        public List<FileItemInfo> refreshData();
        public List<FileItemInfo> getModeData();
    }
    public interface OperationModeListener{
        public void onChanged(OperationMode operationMode);
    }
    /**
     * Rows are removed only when complete is true and deleteList is non-empty; deleteList is
     * matched against the rows by equals.
     */
    public interface DeleteResponse{
        void onComplete(boolean complete,List<FileItemInfo> deleteList);
    }
    /**
     * Actions from the edit bar, each given the adapter's selected items.
     */
    public interface EditBtnClickListener{
        void downloadOnClick(List<FileItemInfo> list);
        void deleteOnClick(List<FileItemInfo> list,DeleteResponse deleteResponse);
    }
}
