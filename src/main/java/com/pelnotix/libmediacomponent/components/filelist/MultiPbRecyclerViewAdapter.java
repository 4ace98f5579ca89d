/*
 * Feeds a RecyclerView with file thumbnails, shown as square grid cells or as list rows, and adds
 * one footer row after the data that shows loading progress or an end marker. The FileItemInfo
 * list is held by reference, and the adapter reports one more item than the list holds, so the
 * last position is always the footer. Selection is stored in each item's itemChecked flag. The
 * select, cancel and quit-edit methods rewrite those flags and refresh every row, while the
 * checkbox is drawn only when operationMode is MODE_EDIT. Of the three setters, only setLoadState
 * redraws, so changes from setCurViewType or setOperationMode appear once rows are bound again.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.content.Context;
import android.util.DisplayMetrics;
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

import com.icatchtek.baseutil.imageloader.ImageLoaderUtil;
import com.icatchtek.baseutil.info.SystemInfo;
import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.components.BorderImageView;

import java.util.LinkedList;
import java.util.List;

public class MultiPbRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // 滚动item显示类型，grid，list
    public static final int TYPE_GRID = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_QUICK_LIST = 3;
    /**
     * Kept apart from the public row types so the trailing position can be recognised:
     * getItemViewType returns it and onAttachedToRecyclerView gives it the full row span.
     */
    private final int TYPE_FOOTER = 4;
    // FOOTER的隐藏
    public final int LOADING = 1;
    public final int LOADING_COMPLETE = 2;
    public final int LOADING_END = 3;

    /**
     * The constructor stores the caller's list itself, so selection changes made here are written
     * into the caller's item objects.
     */
    private List<FileItemInfo> list;    // 扩展为：class，包括视频信息
    private int downloadImgResId = R.drawable.meida_selector_download_btn;
    private int itemLayoutRes = R.layout.media_file_list_item;
    private int deleteImgResId = R.drawable.meida_selector_delete_btn;
    private int checkedImgResId = R.drawable.meida_check_box_blue;
    private int uncheckedImgResId = R.drawable.meida_check_box_blank_grey;

    private Context context;

    /**
     * Placeholder drawable passed to the image loader for both grid and list thumbnails.
     */
    int defaultIcon = R.drawable.meida_camera_roll_btn_video_loading;
    // 滚动item显示类型，grid，list
    private int curViewType = TYPE_GRID;

    /**
     * Screen width in pixels, read once in the constructor; each grid cell is a quarter of it.
     */
    private int width;
    /**
     * Starts at LOADING_COMPLETE, so at first the footer reserves space but shows nothing.
     */
    private int loadState = LOADING_COMPLETE;
    private OperationMode operationMode = OperationMode.MODE_BROWSE;// 操作模式（浏览、编辑）

    public MultiPbRecyclerViewAdapter(Context context, List<FileItemInfo> list) {
        this.context = context;
        this.list = list;
        DisplayMetrics metrics = SystemInfo.getMetrics(context);
        width = metrics.widthPixels;
    }

    @Override
    public int getItemViewType(int position) {
        // Position list.size() is the footer; with an empty list, position 0 is the footer and no
        // data rows exist.
        if (position+1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return curViewType;
    }

    /**
     * 设置滚动条item类型
     * @param viewType
     */
    public void setCurViewType(int viewType){
        this.curViewType = viewType;
    }

    private class RecyclerViewGridHolder extends RecyclerView.ViewHolder{
        ImageView mImageView;
        ImageView videoTypeFlag;
        ImageView mIsPanoramaSign;
        ImageView editCheckBox; //checkbox的容器

        RecyclerViewGridHolder(View itemView){
            super(itemView);
            mImageView = itemView.findViewById(R.id.media_thumbnail);
            editCheckBox = itemView.findViewById(R.id.photo_wall_grid_edit);
            videoTypeFlag = itemView.findViewById(R.id.video_type_flag);
            mIsPanoramaSign = itemView.findViewById(R.id.panorama_flag);
        }
    }
    /**
     * The row layout comes from itemLayoutRes, so some ids may be missing; the thumbnail and
     * download button are null-checked before they are used.
     */
    private class RecyclerViewListHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;
        public TextView downloadedTxv;
        public TextView fileNameTxv;
        public BorderImageView fileThumbnail;
        public RelativeLayout fileThumbnailLayout;
        public TextView fileTime;
        public TextView fileDuration;
        public ImageView triggerType;
        public ImageView downloadBtn;
        public ImageView editCheckBox;
        public ImageView videoTypeFlag;


        RecyclerViewListHolder(View itemView) {
            super(itemView);
            fileThumbnail = itemView.findViewById(R.id.media_thumbnail);
            fileDuration = itemView.findViewById(R.id.file_duration_tv);
            fileTime = itemView.findViewById(R.id.file_time_tv);
            triggerType = itemView.findViewById(R.id.file_type_imv);
            fileThumbnailLayout = itemView.findViewById(R.id.media_thumbnail_layout);
            videoTypeFlag  = itemView.findViewById(R.id.video_type_flag);

            if(fileThumbnail != null){
                ViewGroup.LayoutParams photoLayoutParams = fileThumbnail.getLayoutParams();
                // Height from screen width: for 1080 px, integer division gives 1080*9=9720,
                // /16=607, /8=75, *3=225 px.
                photoLayoutParams.height = SystemInfo.getScreenWidth(context) * 9 / 16 / 8 * 3;
                fileThumbnail.setLayoutParams(photoLayoutParams);
            }

            itemLayout = itemView.findViewById(R.id.item_layout);
            downloadBtn = itemView.findViewById(R.id.download_imv);
            if(downloadBtn != null){
                // Set once when the row is inflated, not on each bind.
                downloadBtn.setImageResource(downloadImgResId);
            }
            downloadedTxv = itemView.findViewById(R.id.downloaded_txv);

            fileNameTxv = itemView.findViewById(R.id.file_name);
            editCheckBox = itemView.findViewById(R.id.photo_wall_list_edit);
        }
    }

    // footerView的ViewHolder
    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        LinearLayout llEnd;
        TextView tvLoading;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvLoading = itemView.findViewById(R.id.tv_loading);
            llEnd = itemView.findViewById(R.id.ll_end);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // TYPE_LIST and TYPE_QUICK_LIST share one layout and holder; only the grid and footer
        // types use their own layouts.
        if (viewType == TYPE_GRID) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_pb_recyclerview_grid, parent, false);
            return new RecyclerViewGridHolder(view);
        }else if(viewType == TYPE_LIST || viewType == TYPE_QUICK_LIST){
            View listView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            return new RecyclerViewListHolder(listView);
        }

        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_layout_refresh_footer, parent, false);
            return new FootViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RecyclerViewGridHolder) {
            RecyclerViewGridHolder gridHolder = (RecyclerViewGridHolder) holder;
            // A recycled cell may come from the other mode, so visibility is set on every bind.
            gridHolder.editCheckBox.setVisibility(operationMode == OperationMode.MODE_EDIT ? View.VISIBLE : View.GONE);
            if(operationMode == OperationMode.MODE_EDIT){
                gridHolder.editCheckBox.setImageResource(list.get(position).itemChecked ? checkedImgResId : uncheckedImgResId);
            }

            ViewGroup.LayoutParams photoLayoutParams = gridHolder.mImageView.getLayoutParams();
            // Square cell a quarter of the screen width: for 1080 px, (1080-3)/4 = 269 px each
            // side.
            photoLayoutParams.width = (width-3)/4;
            photoLayoutParams.height = (width-3)/4;
            gridHolder.mImageView.setLayoutParams(photoLayoutParams);

                // A null entry skips loading and keeps whatever image the recycled view last held.
                FileItemInfo itemInfo = list.get(position);
                if (itemInfo != null) {
                    String url = itemInfo.getThumbPath();
                    ImageLoaderUtil.loadImageView(url, gridHolder.mImageView, defaultIcon);
                }
        }
        else if(holder instanceof RecyclerViewListHolder){
            RecyclerViewListHolder listHolder = (RecyclerViewListHolder) holder;
            // Position indexes the data list directly, which is valid because the footer comes
            // after every data row.
            listHolder.fileNameTxv.setText(list.get(position).getFileName());


            // As in the grid, the checkbox shows only in edit mode.
            listHolder.editCheckBox.setVisibility(operationMode == OperationMode.MODE_EDIT ? View.VISIBLE : View.GONE);
            if(operationMode == OperationMode.MODE_EDIT){

                listHolder.editCheckBox.setImageResource(list.get(position).itemChecked ? checkedImgResId : uncheckedImgResId);
            }


                FileItemInfo itemInfo = list.get(position);
                if (itemInfo != null) {
                    String url = itemInfo.getThumbPath();
                    ImageLoaderUtil.loadImageView(url, listHolder.fileThumbnail, defaultIcon);
                }
        }else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Any other loadState value leaves the footer views as they were.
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
        //RecyclerView的count设置为数据总条数+1
        return list.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the lookup: the footer takes 4 spans, so it fills a
        // four-column row, and each data cell takes 1.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? 4 : 1;
                }
            });
        }
    }


    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Redraws every row, even though only the footer depends on loadState.
        notifyDataSetChanged();
    }

    /**
     * 设置操作模式
     * @param mode
     */
    public void setOperationMode(OperationMode mode){
        // No redraw here, so visible rows keep their old checkbox state until they are bound
        // again.
        this.operationMode = mode;
    }

    /**
     * 改变选择框改变状态
     * @param position
     */
    public void changeCheckBoxState(int position){
        // Positions at or past list.size(), such as the footer, are ignored; the position must not
        // be negative.
        if(position < list.size()){
            list.get(position).itemChecked = !list.get(position).itemChecked;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取选中的项目状态
     * @return
     */
    public List<FileItemInfo> getCheckedItemsList(){
        // Builds a new list of the same item objects in list order; it is empty when nothing is
        // checked.
        LinkedList<FileItemInfo> checkedItemList = new LinkedList<FileItemInfo>();
        for(int ii = 0; ii < list.size(); ii++){
            if(list.get(ii).itemChecked){
                checkedItemList.add(list.get(ii));
            }
        }
        return checkedItemList;
    }


    /**
     * 退出编辑模式
     */
    public void quitEditMode(){
        // Leaving edit mode also clears every flag, so the next edit session starts with nothing
        // selected.
        operationMode = OperationMode.MODE_BROWSE;
        for(int ii = 0; ii < list.size(); ii++){
            list.get(ii).itemChecked = false;
        }
        notifyDataSetChanged();
    }

    public boolean isItemChecked(int position){
        return list.get(position).isItemChecked();
    }

    /**
     * 判断是否已选择全部选项
     * @return
     */
    public boolean isSelectedAll(){
        // Stops at the first unchecked item; an empty list returns true.
        for(int ii=0; ii<list.size(); ii++){
            if(!isItemChecked(ii)){
                return false;
            }
        }
        return true;
    }

    /**
     * 全选
     */
    public void selectAllItems(){
        for(int ii = 0; ii < list.size(); ii++){
            list.get(ii).itemChecked = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 取消所以选项
     */
    public void cancelAllSelections(){
        for(int ii = 0; ii < list.size(); ii++){
            list.get(ii).itemChecked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置所有item的checkbox的选择状态
     * @param isShowAll
     */
    public void setSelectAll(boolean isShowAll) {
        // Same effect as selectAllItems or cancelAllSelections, chosen by the flag, but goes
        // through setItemChecked instead of writing the field directly.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setItemChecked(isShowAll);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取当前选中项数目
     * @return
     */
    public int getSelectedCount(){
        // Full scan on every call, so the cost grows with the list size.
        int checkedNum = 0;
        for(int ii = 0; ii < list.size(); ii++){
            if(list.get(ii).itemChecked){
                checkedNum++;
            }
        }
        return checkedNum;
    }


}
