/*
 * Backs a RecyclerView of device media files, showing them as a grid of square thumbnails, a list
 * of rows, or a quick list without thumbnails, always followed by one footer row that reports
 * paging progress. The constructor reads styled attributes to pick flags, icons and the row
 * layout. onCreateViewHolder builds a holder for the type that getItemViewType reports, and
 * onBindViewHolder fills it from the shared FileItemInfo list, the operation mode, the selected
 * item and the download folder. Check marks live on the FileItemInfo objects themselves, so
 * setItemChecked, setSelectAll and getSelectedItem all read and write the caller's list.
 * setLoadState, setSelectAll, setDeviceId, setEnableChecked, setEnableDownload and setEnableDelete
 * refresh the views; setCurViewType, setSelectItem, setSelectTitleIndex, initLoadState and a
 * switch into edit mode do not, so callers refresh after those.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.icatchtek.baseutil.date.DateConverter;
import com.icatchtek.baseutil.imageloader.ImageLoaderUtil;
import com.icatchtek.baseutil.imageloader.ImageUri;
import com.icatchtek.baseutil.info.SystemInfo;
import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.components.BorderImageView;
import com.pelnotix.libmediacomponent.engine.streaming.type.FileType;
import com.pelnotix.libmediacomponent.utils.ConvertTools;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = FileListRecyclerViewAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's list, held by reference. Edits to it reach the screen only after a notify call,
     * and getItemCount reads its size live.
     */
    private List<FileItemInfo> list;

    public static final int TYPE_GRID = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_QUICK_LIST = 3;
    /**
     * Kept apart from the three public types so a footer type never matches any value given to
     * setCurViewType.
     */
    private final int TYPE_FOOTER = 4;

    /**
     * The holder type used for every row except the footer. It is read in onCreateViewHolder, and
     * in onBindViewHolder to hide thumbnails for TYPE_QUICK_LIST.
     */
    private int curViewType = TYPE_GRID;
    /**
     * Together with selectItem, this marks the row that gets the highlighted background in browse
     * mode. Both are set only through setSelectItem.
     */
    private long selectTitleIndex = 0;
    private FileItemInfo selectItem = null;
    private MediaListItemClickListener mediaListItemClickListener = null;

    /**
     * The screen width is read once at construction, and the grid thumbnail size is derived from
     * it.
     */
    int width;
    public final int LOADING = 1;
    public final int LOADING_COMPLETE = 2;
    public final int LOADING_END = 3;
    /**
     * Any value other than the three constants matches no footer case, so the footer views keep
     * whatever the last bind set.
     */
    private int loadState = LOADING_COMPLETE;

    private String deviceId;
    private String downloadDirectory;
    private boolean enableChecked = true;
    private boolean enableDownload = true;
    private boolean enableDelete = false;
    private OperationMode operationMode = OperationMode.MODE_BROWSE;
    private MultipleSelectionListener multipleSelectionListener;

    private int triggerTypeImgPirResId = R.drawable.message_center_btn_action_detection;
    private int triggerTypeImgRingResId = R.drawable.message_center_btn_ring;
    private int downloadImgResId = R.drawable.meida_selector_download_btn;
    private int deleteImgResId = R.drawable.meida_selector_delete_btn;
    private int checkedImgResId = R.drawable.meida_check_box_blue;
    private int uncheckedImgResId = R.drawable.meida_check_box_blank_grey;
    private int itemLayoutRes = R.layout.media_file_list_item;
    private int item_height;
    private int item_background;
    private int image_radius;

    /**
     * Each attribute falls back to the field's starting value, so a view that sets none of them
     * gets the drawable defaults and the flags true, true, false. The TypedArray is recycled as
     * soon as it has been read.
     */
    public FileListRecyclerViewAdapter(Context context, List<FileItemInfo> list, AttributeSet attrs, OperationMode mode){
        this.context = context;
        this.list = list;

        width = SystemInfo.getScreenWidth(context);
        mInflater = LayoutInflater.from(context);
        // The device's own folder under this path is added at bind time, from setDeviceId.
        downloadDirectory = Environment.getExternalStorageDirectory().toString() + "/DCIM/BpSCam/";
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FileListView);
        enableChecked = typedArray.getBoolean(R.styleable.FileListView_enable_checked, enableChecked);
        enableDownload = typedArray.getBoolean(R.styleable.FileListView_enable_download, enableDownload);
        enableDelete = typedArray.getBoolean(R.styleable.FileListView_enable_delete, enableDelete);
        triggerTypeImgPirResId = typedArray.getResourceId(R.styleable.FileListView_trigger_type_pir_img, triggerTypeImgPirResId);
        triggerTypeImgRingResId = typedArray.getResourceId(R.styleable.FileListView_trigger_type_ring_img, triggerTypeImgRingResId);
        downloadImgResId = typedArray.getResourceId(R.styleable.FileListView_download_img, downloadImgResId);
        deleteImgResId = typedArray.getResourceId(R.styleable.FileListView_delete_img, deleteImgResId);
        checkedImgResId = typedArray.getResourceId(R.styleable.FileListView_checked_img, checkedImgResId);
        uncheckedImgResId = typedArray.getResourceId(R.styleable.FileListView_unchecked_img, uncheckedImgResId);
        itemLayoutRes = typedArray.getResourceId(R.styleable.FileListView_item_layout, itemLayoutRes);
        item_height = typedArray.getInt(R.styleable.FileListView_item_height, 60);
        item_background = typedArray.getInt(R.styleable.FileListView_item_background, Color.WHITE);
        typedArray.recycle();

        operationMode = mode;
        MediaLog.d(TAG, "enableChecked:" + enableChecked + " enableDownload=" + enableDownload + " enableDelete=" + enableDelete);
    }
    /**
     * Stays 3 unless onAttachedToRecyclerView finds a GridLayoutManager and copies its span count.
     */
    private int gridColumn = 3;
    private boolean enableLoadMore = true;

    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return curViewType;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    /**
     * Only views created or bound afterwards use the new type. This setter does not notify the
     * adapter.
     */
    public void setCurViewType(int curViewType){
        this.curViewType = curViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GRID) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_pb_recyclerview_grid, parent, false);
            return new RecyclerViewGridHolder(view);
        }
        else if (viewType == TYPE_LIST || viewType == TYPE_QUICK_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            return new RecyclerViewListHolder(view);
        }
        else if(viewType == TYPE_FOOTER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_layout_refresh_footer, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    /**
     * A file counts as panorama when its width is at least twice its height: 4000x2000 gives true
     * and 3840x2000 gives false. A zero in either dimension gives false.
     */
    private boolean isPanorama(long width, long height) {
        if (width == 0 || height == 0) {
            return false;
        }
        if (width >= (2 * height)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerViewGridHolder) {
            RecyclerViewGridHolder gridHolder = (RecyclerViewGridHolder) holder;
            FileItemInfo itemInfo = list.get(position);
            // In the grid, only an image hides the video flag, while the placeholder choice
            // below treats only a video as video.
            gridHolder.videoTypeFlag.setVisibility(itemInfo.getFileType() == FileType.FILE_TYPE_IMAGE ? View.GONE : View.VISIBLE);
            // The panorama badge visibility is set on every bind, so a recycled cell never keeps
            // the badge from the previous file.
            boolean isPanorama = isPanorama(itemInfo.getFileWidth(), itemInfo.getFileHeight());
            gridHolder.mIsPanoramaSign.setVisibility(isPanorama ? View.VISIBLE : View.GONE);
            gridHolder.editCheckBox.setVisibility(operationMode == OperationMode.MODE_EDIT ? View.VISIBLE : View.GONE);
            // In edit mode the check box image follows the checked flag stored on the FileItemInfo
            // at this position.
            if (gridHolder.editCheckBox != null) {
                if (operationMode == OperationMode.MODE_BROWSE) {
                    gridHolder.editCheckBox.setVisibility(View.GONE);
                } else {
                    gridHolder.editCheckBox.setVisibility(View.VISIBLE);
                    if (isItemChecked(position)) {
                        gridHolder.editCheckBox.setImageResource(checkedImgResId);
                    } else {
                        gridHolder.editCheckBox.setImageResource(uncheckedImgResId);
                    }
                }
            }
            int defaultIcon = R.drawable.meida_camera_roll_btn_video_loading;
            if (itemInfo.getFileType() != FileType.FILE_TYPE_VIDEO) {
                defaultIcon = R.drawable.meida_camera_roll_btn_photo_loading;
            } else {
                defaultIcon = R.drawable.meida_camera_roll_btn_video_loading;
            }
            ViewGroup.LayoutParams photoLayoutParams = gridHolder.mImageView.getLayoutParams();
            // 按屏幕宽度和列数计算正方形缩略图尺寸
            photoLayoutParams.width = (width - 3) / gridColumn;
            photoLayoutParams.height = (width - 3) / gridColumn;
            gridHolder.mImageView.setLayoutParams(photoLayoutParams);
            if (itemInfo != null) {
                String url = itemInfo.getThumbPath();
                // The loader shows the photo or video placeholder chosen above while the thumbnail
                // loads, or if it fails.
                ImageLoaderUtil.loadImageView(url, gridHolder.mImageView, defaultIcon);
            }
        } else if(holder instanceof RecyclerViewListHolder) {
            RecyclerViewListHolder mViewHolder = (RecyclerViewListHolder) holder;
            if (mViewHolder.editCheckBox != null) {
                if (operationMode == OperationMode.MODE_BROWSE) {
                    mViewHolder.editCheckBox.setVisibility(View.GONE);
                } else {
                    mViewHolder.editCheckBox.setVisibility(View.VISIBLE);
                    if (isItemChecked(position)) {
                        mViewHolder.editCheckBox.setImageResource(checkedImgResId);
                    } else {
                        mViewHolder.editCheckBox.setImageResource(uncheckedImgResId);
                    }
                }
            }
            FileItemInfo deviceFileInfo = list.get(position);
            if (mViewHolder.fileSizeTxv != null) {
                // The size is stored in bytes and formatted into a GB, MB or KB string by
                // ConvertTools.
                mViewHolder.fileSizeTxv.setText(ConvertTools.ByteConversionGBMBKB(deviceFileInfo.getFileSize()));
            }
            int defaultIcon = R.drawable.meida_camera_roll_btn_video_loading;
            // Every row sets the duration and flag visibility, as a recycled view keeps what the
            // row bound before it set: shown for a video, hidden otherwise.
            int videoViewsVisibility = deviceFileInfo.getFileType() == FileType.FILE_TYPE_VIDEO ? View.VISIBLE : View.GONE;
            if (mViewHolder.fileDuration != null) {
                mViewHolder.fileDuration.setVisibility(videoViewsVisibility);
            }
            if (mViewHolder.videoTypeFlag != null) {
                mViewHolder.videoTypeFlag.setVisibility(videoViewsVisibility);
            }
            if (deviceFileInfo.getFileType() != FileType.FILE_TYPE_VIDEO) {
                defaultIcon = R.drawable.meida_camera_roll_btn_photo_loading;
            } else {
                defaultIcon = R.drawable.meida_camera_roll_btn_video_loading;
            }
            if (mViewHolder.downloadedTxv != null && mViewHolder.downloadBtn != null) {
                if (enableDownload) {
                    // The downloaded state is found only by looking for a file whose name is built
                    // from the item time plus ".mp4" in the device's download folder, so a change
                    // to either naming rule hides earlier downloads.
                    String fileName = DateConverter.timeFormatFileNameString(deviceFileInfo.getTime()) + ".mp4";
                    // The folder is the download root with the current deviceId appended directly
                    // after its trailing slash, so setDeviceId must have been called for the right
                    // device folder to be checked.
                    File file = new File(downloadDirectory + deviceId, fileName);
                    if (file.exists()) {
                        mViewHolder.downloadedTxv.setVisibility(View.VISIBLE);
                        mViewHolder.downloadBtn.setVisibility(View.GONE);
                    } else {
                        mViewHolder.downloadedTxv.setVisibility(View.GONE);
                        mViewHolder.downloadBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mViewHolder.downloadedTxv.setVisibility(View.GONE);
                    mViewHolder.downloadBtn.setVisibility(View.GONE);
                }
            }
            if (mViewHolder.fileNameTxv != null) {
                if (deviceFileInfo.getFileName() != null) {
                    mViewHolder.fileNameTxv.setText(deviceFileInfo.getFileName());
                } else {
                    mViewHolder.fileNameTxv.setText("");
                }
            }
            // The highlight needs both the stored index and the file time to match this row. If
            // rows shift after setSelectItem, the highlight disappears instead of moving to
            // another row.
            if (operationMode == OperationMode.MODE_BROWSE &&
                    enableChecked &&
                    selectItem != null &&
                    selectTitleIndex == position &&
                    selectItem.getTime() == deviceFileInfo.getTime()) {
                mViewHolder.itemLayout.setBackgroundResource(R.drawable.meida_shape_bg_white_red_circle);
            } else {
                mViewHolder.itemLayout.setBackgroundResource(R.drawable.meida_selector_white2lightred);
            }
            if (mViewHolder.fileThumbnail != null) {
                // Quick-list rows hide the whole thumbnail container and skip loading, which saves
                // work in that mode.
                if (curViewType == TYPE_QUICK_LIST) {
                    mViewHolder.fileThumbnailLayout.setVisibility(View.GONE);
                } else {
                    mViewHolder.fileThumbnailLayout.setVisibility(View.VISIBLE);
                    String url = deviceFileInfo.getThumbPath();
                    // A missing or empty thumbnail path is swapped for a drawable URI built from
                    // the placeholder resource id, so the loader always gets a usable URL.
                    if (url == null || url.isEmpty()) {
                        url = defaultIcon + "";
                        url = ImageUri.DRAWABLE.getUri(url);
                    }

                    // The URL is stored on the view as a tag alongside the load.
                    mViewHolder.fileThumbnail.setTag(url);
                    ImageLoaderUtil.loadImageView(url, mViewHolder.fileThumbnail, defaultIcon);
                }
            }
            if (mViewHolder.triggerType != null) {
                // Only a negative trigger type hides the icon; other values show it with their image.
                mViewHolder.triggerType.setVisibility(View.VISIBLE);
                if (deviceFileInfo.getTriggerType() < 0) {
                    mViewHolder.triggerType.setVisibility(View.GONE);
                } else if (deviceFileInfo.getTriggerType() == 0) {
                    mViewHolder.triggerType.setImageResource(triggerTypeImgPirResId);
                } else if (deviceFileInfo.getTriggerType() == 1) {
                    mViewHolder.triggerType.setImageResource(triggerTypeImgRingResId);
                } else {
                    mViewHolder.triggerType.setImageResource(R.drawable.meida_camera_roll_btn_video_1);
                }
            }
            if (mViewHolder.fileTime != null) {
                mViewHolder.fileTime.setText(DateConverter.timeFormatUIString(deviceFileInfo.getTime()));
            }
            if (mViewHolder.fileDuration != null) {
                int fileDuration = deviceFileInfo.getFileDuration();
                // A duration of zero or less shows no text, so a recycled view drops the duration
                // of the previous item.
                if (fileDuration > 0) {
                    // The duration is in milliseconds: 125500 gives 125 seconds, so 2 minutes and
                    // 5 seconds, shown as "02:05". Minutes are not capped, so 6000 seconds shows
                    // as "100:00".
                    int duration = fileDuration / 1000;
                    int min = duration / 60;
                    int s = duration % 60;
                    String durationStr = String.format("%02d:%02d", min, s);
                    mViewHolder.fileDuration.setText(durationStr);
                } else {
                    mViewHolder.fileDuration.setText("");
                }
            }
            if (mViewHolder.downloadBtn != null) {
                // The position is stored in the tag when the row is bound, and the click reads it
                // back. A new listener replaces the old one on each bind, so the captured
                // FileItemInfo always belongs to this row.
                mViewHolder.downloadBtn.setTag(position);
                mViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();
                        if (mediaListItemClickListener != null) {
                            mediaListItemClickListener.download(deviceFileInfo, tag);
                        }
                    }
                });
            }
        } else if(holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // LOADING shows the spinner and text, LOADING_COMPLETE hides them but keeps their
            // space, and LOADING_END swaps them for the end-of-list layout.
            switch (loadState) {
                case LOADING:
                    footViewHolder.pbLoading.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.VISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE:
                    footViewHolder.pbLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END:
                    footViewHolder.pbLoading.setVisibility(View.GONE);
                    footViewHolder.tvLoading.setVisibility(View.GONE);
                    footViewHolder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so the count is never less than one.
        return list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions rather than files, so an item's id changes whenever rows are
        // inserted or removed above it.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridColumn = gridManager.getSpanCount();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full row width, while every media cell takes one span.
                    // With 3 columns, the footer spans 3.
                    return (getItemViewType(position) == TYPE_FOOTER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Looks up its views once by id in the grid layout. onBindViewHolder then changes their
     * visibility, image and size on each bind.
     */
    private class RecyclerViewGridHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mIsPanoramaSign;
        ImageView editCheckBox;
        ImageView videoTypeFlag;

        RecyclerViewGridHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.media_thumbnail);
            editCheckBox = itemView.findViewById(R.id.photo_wall_grid_edit);
            videoTypeFlag = itemView.findViewById(R.id.video_type_flag);
            mIsPanoramaSign = itemView.findViewById(R.id.panorama_flag);
        }
    }

    /**
     * Because the row layout can come from the item_layout attribute, any of these lookups may
     * find nothing. onBindViewHolder checks most of them for null before use.
     */
    private class RecyclerViewListHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public BorderImageView fileThumbnail;
        public TextView fileDuration;
        public TextView fileTime;
        public RelativeLayout fileThumbnailLayout;
        public ImageView downloadBtn;
        public ImageView triggerType;
        public TextView downloadedTxv;
        public TextView fileNameTxv;
        public ImageView editCheckBox;
        public ImageView videoTypeFlag;
        public TextView fileSizeTxv;

        RecyclerViewListHolder(View itemView) {
            super(itemView);
            fileThumbnail = itemView.findViewById(R.id.media_thumbnail);
            fileDuration = itemView.findViewById(R.id.file_duration_tv);
            fileTime = itemView.findViewById(R.id.file_time_tv);
            triggerType = itemView.findViewById(R.id.file_type_imv);
            fileThumbnailLayout = itemView.findViewById(R.id.media_thumbnail_layout);
            videoTypeFlag = itemView.findViewById(R.id.video_type_flag);
            fileSizeTxv = itemView.findViewById(R.id.media_file_size_tv);
            if (fileThumbnailLayout != null) {
                ViewGroup.LayoutParams photoLayoutParams = fileThumbnailLayout.getLayoutParams();
                // Integer arithmetic runs left to right: for a 1080-pixel screen, 1080 * 9 / 16 =
                // 607, then / 8 = 75, then * 3 = 225 pixels.
                photoLayoutParams.height = SystemInfo.getScreenWidth(context) * 9 / 16 / 8 * 3;
                fileThumbnailLayout.setLayoutParams(photoLayoutParams);
            }
            itemLayout = itemView.findViewById(R.id.item_layout);
            downloadBtn = itemView.findViewById(R.id.download_imv);
            if (downloadBtn != null) {
                // The download icon is applied once, when the holder is created, from the styled
                // attribute value.
                downloadBtn.setImageResource(downloadImgResId);
            }
            downloadedTxv = itemView.findViewById(R.id.downloaded_txv);
            fileNameTxv = itemView.findViewById(R.id.file_name);
            editCheckBox = itemView.findViewById(R.id.photo_wall_list_edit);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvLoading = itemView.findViewById(R.id.tv_loading);
            llEnd = itemView.findViewById(R.id.ll_end);
        }
    }

    /**
     * Sets the footer state without a refresh, for use before the first layout. setLoadState is
     * the variant that also redraws.
     */
    public void initLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**设置上拉加载状态
     * @param loadState 1.正在加载 2.加载完成 3.已全部加载
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public int getLoadState() {
        return loadState;
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(OperationMode operationMode) {
        // Returning to browse mode unchecks every item and refreshes the views through
        // setSelectAll. Entering edit mode changes only the field.
        this.operationMode = operationMode;
        if (operationMode == OperationMode.MODE_BROWSE) {
            setSelectAll(false);
        }
    }

    public void setItemChecked(int position, boolean isChecked) {
        // An out-of-range position is ignored, but the listener is still told the current
        // selection.
        if (position < list.size()) {
            list.get(position).setItemChecked(isChecked);
        }
        if (multipleSelectionListener != null) {
            multipleSelectionListener.onItemsSelected(getSelectedItem());
        }
    }

    public boolean isItemChecked(int position) {
        // Positions at or past the list size, such as the footer's, report unchecked.
        if (position < list.size()) {
            return list.get(position).isItemChecked();
        }
        return false;
    }

    public void setSelectTitleIndex(long fileTime) {
        // Selects the first row whose time equals fileTime. If no row matches, the previous
        // selection is left unchanged, and neither case refreshes the views.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTime() == fileTime) {
                setSelectItem(i, list.get(i));
                break;
            }
        }
    }

    /**
     * setSelectTitleIndex selects through this the first row with its file time; onBindViewHolder
     * compares the index against the adapter position.
     */
    public void setSelectItem(int index, FileItemInfo selectItem) {
        this.selectItem = selectItem;
        this.selectTitleIndex = index;
    }

    public List<FileItemInfo> getSelectedItem() {
        // Builds a new list on each call, in list order, holding the same FileItemInfo objects as
        // the adapter's list.
        List<FileItemInfo> selectList = new LinkedList<>();
        for (int i = 0; i < list.size(); i++) {
            if (isItemChecked(i)) {
                selectList.add(list.get(i));
            }
        }
        return selectList;
    }

    public boolean isSelectedAll() {
        // An empty list counts as fully selected, since no item fails the check.
        for (int i = 0; i < list.size(); i++) {
            if (!isItemChecked(i)) {
                return false;
            }
        }
        return true;
    }

    public void setSelectAll(boolean selectAll) {
        // Each item goes through setItemChecked, so the selection listener fires once per item,
        // for example three times for three files, before a single refresh.
        for (int i = 0; i < list.size(); i++) {
            setItemChecked(i, selectAll);
        }
        notifyDataSetChanged();
    }

    public void setEnableChecked(boolean enableChecked) {
        this.enableChecked = enableChecked;
        notifyDataSetChanged();
    }

    public void setEnableDownload(boolean enableDownload) {
        this.enableDownload = enableDownload;
        notifyDataSetChanged();
    }

    public void setDeviceId(String deviceId) {
        // The new id changes the download folder that each list row checks for an existing file,
        // so all rows are rebound.
        this.deviceId = deviceId;
        notifyDataSetChanged();
    }

    public void setMediaListItemClickListener(MediaListItemClickListener mediaListItemClickListener) {
        // A null listener makes download clicks do nothing.
        this.mediaListItemClickListener = mediaListItemClickListener;
    }

    public void setMultipleSelectionListener(MultipleSelectionListener multipleSelectionListener) {
        this.multipleSelectionListener = multipleSelectionListener;
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
        notifyDataSetChanged();
    }
}
