/*
 * Binds a list of FileItemInfo records to rows of a sticky-header grid, with every item placed
 * under one blank header. The constructor reads styled attributes for drawables, the row layout
 * and feature flags. getView then fills a per-row ViewHolder, choosing the placeholder, duration,
 * trigger icon, download state and check mark from the item, the operation mode and those flags.
 * Checked state lives in a SparseBooleanArray keyed by position: setOperationMode clears it, and
 * setItemChecked reports each change to the multiple-selection listener. A separate highlighted
 * item, set by index or by time, gets its own background only in browse mode.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icatchtek.baseutil.date.DateConverter;
import com.icatchtek.baseutil.imageloader.ImageLoaderUtil;
import com.icatchtek.baseutil.imageloader.ImageUri;
import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.components.BorderImageView;
import com.pelnotix.libmediacomponent.engine.streaming.type.FileType;
import com.pelnotix.libmediacomponent.utils.ConvertTools;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileListViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private static final String TAG = FileListViewAdapter.class.getSimpleName();
    private Context context;
    /**
     * Backing rows, read by position in every adapter method; setList swaps this reference without
     * calling notifyDataSetChanged.
     */
    private List<FileItemInfo> list = null;

    /**
     * Caches a row's child views and is stored in the row's tag, so recycled rows skip
     * findViewById. A field is null when the chosen item layout lacks that id, and getView
     * null-checks most of them before use.
     */
    public static class ViewHolder {
        public LinearLayout itemLayout;
        public BorderImageView fileThumbnail;
        public TextView fileDuration;
        public TextView fileTime;
        public RelativeLayout fileThumbnailLayout;
        public ImageView downloadBtn;
        public ImageView triggerType;
        public TextView fileSizeTxv;
        public TextView downloadedSizeTxv;
        public ProgressBar progressBar;
        public TextView downloadedTxv;
        public TextView fileNameTxv;
        public ImageView editCheckBox;
        public ImageView videoTypeFlag;

    }

    /**
     * Holds the header's text view and is kept in the header view's tag, so a reused header skips
     * the lookup.
     */
    public static class HeaderViewHolder {
        public TextView mTextView;
    }

    private LayoutInflater mInflater;
    /**
     * Paired with selectItem: a row is highlighted only when both its position equals this index
     * and its time equals selectItem's time.
     */
    private long selectTitleIndex = 0;
    private FileItemInfo selectItem = null;
    private MediaListItemClickListener mediaListItemClickListener = null;
    private MultipleSelectionListener multipleSelectionListener;

    private String deviceId;
    private String downloadDirectory;

    //------------  styled attr ---------------------
    // enable checked, download, download progress, delete
    private boolean enableChecked = true;
    private boolean enableDownload = true;
    /**
     * Not read from styled attributes; only setEnableDownloadProgress changes it from true.
     */
    private boolean enableDownloadProgress = true;
    private boolean enableDelete = false;

    /**
     * Checked state is stored per position, not per item, so after the list changes the marks stay
     * on the same positions; absent keys read as false.
     */
    SparseBooleanArray mSelectedPositions = new SparseBooleanArray();

    // operationMode
    private OperationMode operationMode = OperationMode.MODE_BROWSE;

    /**
     * Built-in drawables and layout; the constructor replaces each with its styled attribute when
     * one is set.
     */
    private int  triggerTypeImgPirResId       = R.drawable.message_center_btn_action_detection;
    private int  triggerTypeImgRingResId      = R.drawable.message_center_btn_ring;
    private int  downloadImgResId             = R.drawable.meida_selector_download_btn;
    private int  deleteImgResId               = R.drawable.meida_selector_delete_btn;
    private int  checkedImgResId              = R.drawable.meida_check_box_blue;
    private int  uncheckedImgResId            = R.drawable.meida_check_box_blank_grey;

    private int  itemLayoutRes                = R.layout.media_file_list_item;

    private int  item_height                  ;
    private int  item_background;
    private int  image_radius;

    /**
     * Each attribute is read with the field's current value as its fallback, so an attribute
     * missing from attrs keeps the built-in drawable or flag. The mode is stored without clearing
     * any checks.
     */
    public FileListViewAdapter(Context context, List<FileItemInfo> list, AttributeSet attrs, OperationMode mode) {
        this.context = context;
        this.list = list;
		mInflater = LayoutInflater.from(context);
		downloadDirectory = Environment.getExternalStorageDirectory().toString()+"/DCIM/BpSCam/"+deviceId+"/";

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FileListView);

		enableChecked =    typedArray.getBoolean(R.styleable.FileListView_enable_checked, enableChecked);
        enableDownload =   typedArray.getBoolean(R.styleable.FileListView_enable_download, enableDownload);
        enableDelete =    typedArray.getBoolean(R.styleable.FileListView_enable_delete, enableDelete);

        triggerTypeImgPirResId = typedArray.getResourceId(R.styleable.FileListView_trigger_type_pir_img, triggerTypeImgPirResId);
        triggerTypeImgRingResId = typedArray.getResourceId(R.styleable.FileListView_trigger_type_ring_img, triggerTypeImgRingResId);
        downloadImgResId =  typedArray.getResourceId(R.styleable.FileListView_download_img, downloadImgResId);
        deleteImgResId = typedArray.getResourceId(R.styleable.FileListView_delete_img, deleteImgResId);
        checkedImgResId = typedArray.getResourceId(R.styleable.FileListView_checked_img, checkedImgResId);
        uncheckedImgResId = typedArray.getResourceId(R.styleable.FileListView_unchecked_img, uncheckedImgResId);
        itemLayoutRes =    typedArray.getResourceId(R.styleable.FileListView_item_layout, itemLayoutRes);
        // Both are read as plain ints, defaulting to 60 and opaque white.
        item_height =      typedArray.getInt(R.styleable.FileListView_item_height, 60);
        item_background =  typedArray.getInt(R.styleable.FileListView_item_background, Color.WHITE);

		// Recycled only after every value has been read, since a recycled TypedArray must not be
		// read again.
		typedArray.recycle();

		operationMode = mode;

        MediaLog.d(TAG, "enableChecked:"+enableChecked + " enableDownload=" + enableDownload + " enableDelete="+enableDelete);
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    /**
     * Changing mode drops every check, but it neither notifies the selection listener nor redraws.
     */
    public void setOperationMode(OperationMode operationMode) {
        this.operationMode = operationMode;
        mSelectedPositions.clear();
    }

    /**
     * Records one position, then reports the full checked list on each call. setSelectAll over n
     * rows therefore fires the listener n times. No redraw happens here.
     */
    public void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
        if (multipleSelectionListener != null) {
            multipleSelectionListener.onItemsSelected(getSelectedItem());
        }

    }

    public boolean isItemChecked(int position) {
        return mSelectedPositions.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    /**
     * Binds one row by building or reusing the holder, then setting every view's state on each
     * call. This is needed because a recycled row still carries the previous item's visibility,
     * text, images and click listener.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder mViewHolder;
        MediaLog.d(TAG,"getView position=" + position +" convertView=" + convertView);
		
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(itemLayoutRes, parent, false);
            mViewHolder.fileThumbnail= convertView.findViewById(R.id.media_thumbnail);
            mViewHolder.fileDuration   = convertView.findViewById(R.id.file_duration_tv);
            mViewHolder.fileTime   = convertView.findViewById(R.id.file_time_tv);
            mViewHolder.triggerType = convertView.findViewById(R.id.file_type_imv);
            mViewHolder.fileThumbnailLayout=convertView.findViewById(R.id.media_thumbnail_layout);
            mViewHolder.videoTypeFlag=convertView.findViewById(R.id.video_type_flag);

            if (mViewHolder.fileThumbnail != null) {
                ViewGroup.LayoutParams photoLayoutParams = mViewHolder.fileThumbnail.getLayoutParams();
                // Sets the height to four ninths of a 16:9 height for the parent width, with
                // integer division at each step. For a width of 1080: 1080*9/16 = 607, 607/9 = 67,
                // and 67*4 = 268 pixels. This runs only at inflation, so recycled rows keep the
                // height computed then.
                photoLayoutParams.height = (parent.getWidth() * 9 / 16) / 9 * 4;
                mViewHolder.fileThumbnail.setLayoutParams(photoLayoutParams);
            }
            mViewHolder.itemLayout=convertView.findViewById(R.id.item_layout);

            mViewHolder.downloadBtn  = convertView.findViewById(R.id.download_imv);
            if (mViewHolder.downloadBtn != null) {
                // Set once per inflated row, because the download image does not depend on the
                // item.
                mViewHolder.downloadBtn.setImageResource(downloadImgResId);
            }
            mViewHolder.fileSizeTxv   = convertView.findViewById(R.id.media_file_size_tv);
            mViewHolder.downloadedTxv=convertView.findViewById(R.id.downloaded_txv);
            mViewHolder.downloadedSizeTxv=convertView.findViewById(R.id.media_file_download_size_tv);
            mViewHolder.progressBar=convertView.findViewById(R.id.download_progress_bar);
            mViewHolder.fileNameTxv   = convertView.findViewById(R.id.file_name);

            mViewHolder.editCheckBox=convertView.findViewById(R.id.photo_wall_list_edit);

            convertView.setTag(mViewHolder);
        }
        else {

            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The check mark is hidden in browse mode; in any other mode it shows the checked or
        // unchecked image for this position.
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

        final FileItemInfo deviceFileInfo = list.get(position);
        int defaultIcon;

        // A video takes the video placeholder and shows the duration and video flag; any
        // other type takes the photo placeholder and hides them.
        if (deviceFileInfo.getFileType() != FileType.FILE_TYPE_VIDEO) {
            defaultIcon = R.drawable.meida_camera_roll_btn_photo_loading;
        }else {
            defaultIcon = R.drawable.meida_camera_roll_btn_video_loading;
        }
        int videoViewsVisibility = deviceFileInfo.getFileType() == FileType.FILE_TYPE_VIDEO ? View.VISIBLE : View.GONE;
        if (mViewHolder.fileDuration != null) {
            mViewHolder.fileDuration.setVisibility(videoViewsVisibility);
        }
        if (mViewHolder.videoTypeFlag != null) {
            mViewHolder.videoTypeFlag.setVisibility(videoViewsVisibility);
        }


        if (mViewHolder.fileSizeTxv != null) {
            // Shows the item's reported byte size, converted to a readable unit.
            mViewHolder.fileSizeTxv.setText(ConvertTools.ByteConversionGBMBKB(deviceFileInfo.getFileSize()));
        }

        if(enableDownloadProgress)
        {
        	String fileName = deviceFileInfo.getFileName();
        	// A file counts as downloaded only if a local file at filePath/fileName exists with a
        	// length equal to the reported size. A partial file therefore shows as not downloaded.
        	final File file =new File(deviceFileInfo.getFilePath()+"/" + fileName);

            MediaLog.e(TAG, "enableDownloadProgress , file.length() = " + file.length() + ", deviceFileInfo.getFileSize() = " + deviceFileInfo.getFileSize() );
            // if size check
            if (mViewHolder.downloadedTxv != null) {
                if(file.exists() && (file.length() == deviceFileInfo.getFileSize()) )
                {
                    mViewHolder.downloadedTxv.setVisibility(View.VISIBLE);
                }
                else
                {
                    mViewHolder.downloadedTxv.setVisibility(View.GONE);

                }
            }

            // The byte text and progress bar show only while the item reports it is downloading;
            // otherwise both are hidden.
            if(deviceFileInfo.isDownloading())
            {
                if (mViewHolder.downloadedSizeTxv != null) {
                    mViewHolder.downloadedSizeTxv.setVisibility(View.VISIBLE);
                    // Shows the downloaded byte count followed by a separator.
                    mViewHolder.downloadedSizeTxv.setText(ConvertTools.ByteConversionGBMBKB(deviceFileInfo.getDownloadedSize()) +
                            " / ");
                }
                if (mViewHolder.progressBar != null) {
                    mViewHolder.progressBar.setVisibility(View.VISIBLE);
                    // Sizes are in bytes, scaled down for files of 2 GiB or more so they fit an
                    // int.
                    long scale = deviceFileInfo.getFileSize() / Integer.MAX_VALUE + 1;
                    // For a 3,000,000,000-byte file, scale is 3,000,000,000/2,147,483,647 + 1 = 2,
                    // so max is 1,500,000,000 and progress is halved the same way. Below that
                    // limit, scale is 1 and raw bytes are used.
                    mViewHolder.progressBar.setMax((int)(deviceFileInfo.getFileSize() / scale));
                    mViewHolder.progressBar.setProgress((int)(deviceFileInfo.getDownloadedSize() / scale));
                }
            }
            else
            {
                if (mViewHolder.downloadedSizeTxv != null) {
                    mViewHolder.downloadedSizeTxv.setVisibility(View.GONE);
                }
                if (mViewHolder.progressBar != null) {
                    mViewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // With progress turned off, all three download indicators are hidden.
            if (mViewHolder.downloadedSizeTxv != null) {
                mViewHolder.downloadedSizeTxv.setVisibility(View.GONE);
            }
            if (mViewHolder.progressBar != null) {
                mViewHolder.progressBar.setVisibility(View.GONE);
            }
            if (mViewHolder.downloadedTxv != null) {
                mViewHolder.downloadedTxv.setVisibility(View.GONE);
            }

        }

        // The button is updated only when both views exist. It is hidden once the local file is
        // complete, or whenever downloads are disabled.
        if (mViewHolder.downloadedTxv != null && mViewHolder.downloadBtn != null) {
            if(enableDownload)
            {
                String fileName = deviceFileInfo.getFileName();
                final File file =new File(deviceFileInfo.getFilePath()+"/" + fileName);
                if(file.exists() && (file.length() == deviceFileInfo.getFileSize()) )
                {
                    mViewHolder.downloadBtn.setVisibility(View.GONE);
                }
                else {
                    mViewHolder.downloadBtn.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                mViewHolder.downloadBtn.setVisibility(View.GONE);

            }
        }

        if (mViewHolder.fileNameTxv != null) {
            // A null name shows no text, so a recycled view drops the previous name.
            if(deviceFileInfo.getFileName()!=null)
            {
                mViewHolder.fileNameTxv.setText(deviceFileInfo.getFileName());
            }
            else
            {
                mViewHolder.fileNameTxv.setText("");
            }


        }


        // The highlight needs browse mode, checking enabled, a stored item, and both the stored
        // index and the stored item's time to match this row. Otherwise the default selector
        // resets a recycled row's background.
        if(operationMode== OperationMode.MODE_BROWSE && enableChecked
                && selectItem != null && selectTitleIndex == position
                && selectItem.getTime() == deviceFileInfo.getTime())
        {
            mViewHolder.itemLayout.setBackgroundResource(R.drawable.meida_shape_bg_white_red_circle);
        }
        else
        {
            mViewHolder.itemLayout.setBackgroundResource(R.drawable.meida_selector_white2lightred);
        }

        if (mViewHolder.fileThumbnail != null) {
            // A null or empty thumbnail path falls back to the placeholder drawable for the file
            // type, as a drawable URI.
            String url = deviceFileInfo.getThumbPath();
            if (url==null || url.isEmpty()) {
                url=""+defaultIcon;
                url= ImageUri.DRAWABLE.getUri(url);
            }
            mViewHolder.fileThumbnail.setTag(url);
            ImageLoaderUtil.loadRoundedImageView(url, mViewHolder.fileThumbnail, new ImageLoaderUtil.MyLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {
                    MediaLog.e(TAG, "ImageLoader.getInstance().displayImage failed, url = " + imageUri + ", retry");
                    String url=""+defaultIcon;
                    url= ImageUri.DRAWABLE.getUri(url);
                    ImageLoaderUtil.loadRoundedImageView(url, (ImageView) view, new ImageLoaderUtil.MyLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

            });


        }

        // The icon is made visible first, so a recycled row that hid it shows it again before the
        // type is checked.
        if (mViewHolder.triggerType != null) {

            // Negative hides the icon, 0 uses the PIR image and 1 uses the ring image; other
            // values show a fixed video icon.
            mViewHolder.triggerType.setVisibility(View.VISIBLE);
            if (deviceFileInfo.getTriggerType() < 0) {
                mViewHolder.triggerType.setVisibility(View.GONE);
            }
            else
            if (deviceFileInfo.getTriggerType() == 0) {
                mViewHolder.triggerType.setImageResource(triggerTypeImgPirResId);
            }
            else
            if (deviceFileInfo.getTriggerType() == 1) {
                mViewHolder.triggerType.setImageResource(triggerTypeImgRingResId);
            }
            else
            {
                mViewHolder.triggerType.setImageResource(R.drawable.meida_camera_roll_btn_video_1);
            }
        }

        if (mViewHolder.fileTime != null) {
            mViewHolder.fileTime.setText(DateConverter.timeFormatUIString(deviceFileInfo.getTime()));
        }

        if (mViewHolder.fileDuration != null) {
            // Duration is in milliseconds and truncated to whole seconds: 125,900 gives 125 s,
            // shown as 02:05. Minutes are not wrapped into hours, so 3,600,000 shows 60:00.
            int dur = deviceFileInfo.getFileDuration()/1000;
            int min = dur/60;
            int sec = dur%60;
            String duration =  String.format("%02d:%02d", min,sec);
            mViewHolder.fileDuration.setText(duration);
        }

        if (mViewHolder.downloadBtn != null) {
            // A new listener is attached on each bind and captures this row's item and position,
            // replacing the one left from the recycled row's previous item.
            mViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaListItemClickListener != null) {
                        mediaListItemClickListener.download(deviceFileInfo, position);
                    }
                }
            });

        }

		return convertView;
    }


    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_local_wall_grid_header, parent, false);
            mHeaderHolder.mTextView = convertView
                    .findViewById(R.id.photo_wall_header);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text is always cleared to blank.
        mHeaderHolder.mTextView.setText("");
        return convertView;
    }

    /**
     * Replaces the backing list without redrawing or clearing checks, which stay keyed by
     * position.
     */
    public void setList(List<FileItemInfo> list) {
        this.list = list;
    }

    /**
     * Selects the first row with this file time, as setSelectItem does.
     */
    public void setSelectTitleIndex(long time) {
        // Scans from the start and selects only the first match. When no row matches, the old
        // highlight stays and nothing redraws.
        for (int i = 0; i < this.list.size(); i ++) {
            if (this.list.get(i).getTime() == time) {
                setSelectItem(i, this.list.get(i));
                break;
            }
        }
    }

    /**
     * Stores the highlight target and redraws, so getView compares every row against it.
     */
    public void setSelectItem(int index, FileItemInfo item) {
        this.selectItem = item;
        this.selectTitleIndex = index;
        this.notifyDataSetChanged();

    }
    /**
     * Collects the checked rows in list order into a new list, which is empty when nothing is
     * checked.
     */
    public List<FileItemInfo> getSelectedItem() {
       List<FileItemInfo> list = new LinkedList<FileItemInfo>();
        for (int i = 0; i < this.list.size(); i ++) {
            if (isItemChecked(i)) {
                list.add(this.list.get(i));
            }
        }
        return list;
    }

    /**
     * Returns true for an empty list, since no row is unchecked.
     */
    public boolean isSelectedAll() {
        for (int i = 0; i < this.list.size(); i ++) {
            if (! isItemChecked(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets every current row, which notifies the selection listener once per row, then redraws
     * once at the end.
     */
    public void setSelectAll(boolean isSelectedAll) {
        for (int i = 0; i < this.list.size(); i ++) {
            setItemChecked(i, isSelectedAll);
        }
        this.notifyDataSetChanged();
    }


    /**
     * Each flag setter redraws all rows, so the new flag applies to visible rows at once.
     */
    public void setEnableChecked(boolean enableChecked) {
        this.enableChecked = enableChecked;
        this.notifyDataSetChanged();
    }

    public void setEnableDownloadProgress(boolean enableDownloadProgress) {
        this.enableDownloadProgress = enableDownloadProgress;
        this.notifyDataSetChanged();
    }

    public void setEnableDownload(boolean enableDownload) {
        this.enableDownload = enableDownload;
        this.notifyDataSetChanged();
    }

    /**
     * A null listener makes the download button do nothing.
     */
    public void setMediaListItemClickListener(MediaListItemClickListener mediaListItemClickListener) {
        this.mediaListItemClickListener = mediaListItemClickListener;
    }

    public void setMultipleSelectionListener(MultipleSelectionListener multipleSelectionListener) {
        this.multipleSelectionListener = multipleSelectionListener;
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
        this.notifyDataSetChanged();
    }

    public String getThumbUrl(String deviceId, int fileHandle) {
        if (deviceId == null) {
            return null;
        }
        String fileInfo = "deviceId=" + deviceId + "&fileHandle=" + fileHandle;
        return "datachannel://" + fileInfo;
    }

	
}
