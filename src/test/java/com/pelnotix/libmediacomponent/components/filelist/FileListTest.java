/*
 * Robolectric tests for the file-list widgets: FileListView over a RecyclerView, FileListView2
 * over a PullToRefreshListView, and the adapters behind them. Each test builds views in a fresh
 * Activity and drives them with touch events, clicks and simulated drags. It drains the paused
 * main looper with idle or idleFor, because view updates are posted there. Listener callbacks
 * append text to calls, and most tests compare that list to the exact order of callbacks expected.
 * Delete answers are given from a separate thread to check that results take effect only once the
 * main looper runs.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.icatchtek.baseutil.date.DateConverter;
import com.pelnotix.libmediacomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own Activity and an empty calls
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private static List<FileItemInfo> rows(int from, int n) {
        List<FileItemInfo> list = new ArrayList<>();
        for (int i = from; i < from + n; i++) {
            // Even i give type 1 and odd i type 2. Every row is 1536 bytes, which the lists show
            // as 1.50KB, and row i's time is i seconds.
            list.add(new FileItemInfo(i, i % 2 + 1, "/none", "f" + i, 1536, 640, 480, 65000, "", 1000L * i, 0));
        }
        return list;
    }

    private <V extends View> V show(V view) {
        activity.setContentView(view);
        // Setting the content only schedules layout; idling runs it so the children exist before
        // the test reads them.
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 5 ms, about two seconds of real time. Each round idles so that
        // results posted from other threads are applied, and the final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A press on the middle of the child, held for holdMs before it is let go. */
    private static void press(ViewGroup parent, View child, long holdMs) {
        // getLeft and getTop are relative to the parent, so the centre is in the parent's
        // coordinates, as dispatchTouchEvent on the parent needs.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by holdMs lets the long-press timer fire when the hold passes
        // its timeout; 0 gives a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The ListView's row at a position that counts the pull-to-refresh header. */
    private static View row(ListView list, int position) {
        // Child indices count from the first visible row, while positions include the header at 0,
        // so the first file is at position 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Runs r on another thread, as a listener may answer, and waits for it. */
    private static void elsewhere(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        // Joining means the listener's answer has been given before the test goes on, but anything
        // the view posts back still waits for the next idle.
        try { t.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View v) {
        // The shadow keeps the resource id the drawable was loaded from, so icons can be compared
        // by id.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private FileListView.ItemContentClickListener clicks() {
        return new FileListView.ItemContentClickListener() {
            // Entries carry the file name and the position, as in "click f1@1", so both the item
            // and its index are checked.
            public void itemOnClick(FileItemInfo item, int position) { calls.add("click " + item.getFileName() + "@" + position); }
            public void itemOnLongClick(FileItemInfo item, int position) { calls.add("long " + item.getFileName() + "@" + position); }
            public void downloadOnClick(FileItemInfo item, int position) { calls.add("download " + item.getFileName() + "@" + position); }
            public void deleteOnClick(FileItemInfo item, int position) { }
        };
    }

    @Test
    public void fileListViewShowsLayoutsReportsTapsAndRunsTheEditBar() throws Exception {
        FileListView view = show(new FileListView(activity));
        RecyclerView rv = view.findViewById(R.id.list_view);
        List<FileItemInfo> items = rows(0, 5);
        view.setItemContentClickListener(clicks());
        view.setOperationModeListener(mode -> calls.add("mode " + mode));
        view.renderList(items);
        idle();
        // Before any layout type is chosen the list is a 3-column grid. Five rows plus the footer
        // give 6 children, and row 1, odd and so type 2, shows the video placeholder.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(6, rv.getChildCount());
        assertEquals(R.drawable.meida_camera_roll_btn_video_loading, icon(rv.getChildAt(1).findViewById(R.id.media_thumbnail)));

        // Type 2 hides the thumbnail block; type 0 then swaps in a plain linear layout and shows
        // the block again.
        view.changeLayoutType(2);
        idle();
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.media_thumbnail_layout).getVisibility());
        view.changeLayoutType(0);
        idle();
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.media_thumbnail_layout).getVisibility());
        assertEquals("f0", text(rv.getChildAt(0), R.id.file_name));

        press(rv, rv.getChildAt(1), 0);
        // Holding 100 ms beyond the long-press timeout makes this a long press rather than a tap.
        press(rv, rv.getChildAt(2), ViewConfiguration.getLongPressTimeout() + 100);
        rv.getChildAt(3).findViewById(R.id.download_imv).performClick();
        long t = SystemClock.uptimeMillis();
        // A DOWN on row 0, with its UP sent after markDownloaded(null). The assert below requires
        // that this tap goes unreported, so calls still holds only the three earlier entries.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.markDownloaded(null);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Arrays.asList("click f1@1", "long f2@2", "download f3@3"), calls);
        calls.clear();
        // f3's time is 3000 ms. The test expects the view to find a file named from that time
        // under DCIM/BpSCam/ plus the device id, and to mark row 3 as downloaded once the id is
        // set.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/BpSCam/cam/" + DateConverter.timeFormatFileNameString(3000) + ".mp4");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        view.setDeviceId("cam");
        idle();
        assertEquals(View.VISIBLE, rv.getChildAt(3).findViewById(R.id.downloaded_txv).getVisibility());

        View bar = view.findViewById(R.id.edit_layout);
        // Entering edit mode at position 1 checks that row, and the tap on row 2 adds it. Two rows
        // are then selected: f1 and f2, in list order.
        view.enterEditMode(1);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        press(rv, rv.getChildAt(2), 0);
        assertEquals("Selected (2)", text(view, R.id.info_selected_num));
        assertEquals(R.drawable.meida_check_box_blue, icon(rv.getChildAt(2).findViewById(R.id.photo_wall_list_edit)));
        assertEquals(items.subList(1, 3), view.getMultipleSelectionItems());

        View selectAll = view.findViewById(R.id.action_select);
        // Select-all toggles: the first click checks all five rows and shows the selected icon,
        // and the second clears every check.
        selectAll.performClick();
        assertEquals(5, view.getMultipleSelectionItems().size());
        assertEquals(R.drawable.media_select, icon(selectAll));
        selectAll.performClick();
        assertEquals(0, view.getMultipleSelectionItems().size());
        assertEquals(R.drawable.media_unselect, icon(selectAll));

        // After the clear, this tap leaves f0 as the only selection, which the bar's download and
        // delete then act on.
        press(rv, rv.getChildAt(0), 0);
        view.setEditBtnClickListener(new FileListView.EditBtnClickListener() {
            public void downloadOnClick(List<FileItemInfo> list) { calls.add("bar download " + list.get(0).getFileName()); }
            public void deleteOnClick(List<FileItemInfo> list, FileListView.DeleteResponse respond) { elsewhere(() -> respond.onComplete(true, list)); }
        });
        view.findViewById(R.id.action_download).performClick();
        view.findViewById(R.id.action_delete).performClick();
        // The delete answer arrives from another thread, so the count stays at 5 files plus the
        // footer until the main looper runs. After that, f0 is gone and the counter resets.
        assertEquals(6, rv.getAdapter().getItemCount());
        idle();
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Selected (0)", text(view, R.id.info_selected_num));

        view.exitEditMode();
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        // Taps in edit mode are still reported as clicks, and each mode change is reported once,
        // in order.
        assertEquals(Arrays.asList("mode MODE_EDIT", "click f2@2", "click f0@0", "bar download f0", "mode MODE_BROWSE"), calls);

        // This item has a different handle and a distinct String instance with the same text, so
        // the row is expected to be matched by equal file name. That leaves f2 first, since f0 was
        // deleted above.
        view.markDeleted(new FileItemInfo(99, 1, "", new String("f1"), 0, 0, 0, 0, "", 0, 0));
        idle();
        assertEquals("f2", text(rv.getChildAt(0), R.id.file_name));
    }

    /**
     * getModeData hands out the pages in order and logs each one. A call past the last page would
     * throw ArrayIndexOutOfBoundsException, so the log also bounds how often paging runs.
     */
    private FileListView.RefreshCallback pages(List<FileItemInfo> fresh, List<FileItemInfo>... more) {
        return new FileListView.RefreshCallback() {
            int page;
            public List<FileItemInfo> refreshData() { calls.add("refresh"); return fresh; }
            public List<FileItemInfo> getModeData() { calls.add("page " + page); return more[page++]; }
        };
    }

    private static void drag(View v, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // One DOWN, ten MOVEs spread over 100 ms of event time and an UP at 110 ms. Idling for a
        // second afterwards lets the settle and refresh animations run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeRefreshPutsRefreshDataInFrontAndEndsTheRefresh() throws Exception {
        FileListView view = show(new FileListView(activity));
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView rv = view.findViewById(R.id.list_view);
        // Mode 1 is paired here with the swipe layout; the drag below pulls 300 px down from near
        // the top.
        view.setRefreshMode(1);
        view.changeLayoutType(0);
        view.setRefreshListener(pages(rows(10, 2)));
        view.renderList(rows(0, 2));
        idle();
        drag(swipe, 100, 20, 320);
        assertTrue(swipe.isRefreshing());
        // Robolectric never draws, so the spinner (the layout's other child) never sees its view
        // animation end; end it as a drawn frame would, where SwipeRefreshLayout calls onRefresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // With two children, the spinner's index is 1 minus the list's.
        animationEnd.invoke(swipe.getChildAt(1 - swipe.indexOfChild(rv)));
        // Two refreshed rows go in front of the two old ones, plus the footer: 5 items, with f10
        // first and f0 third.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("f10", text(rv.getChildAt(0), R.id.file_name));
        assertEquals("f0", text(rv.getChildAt(2), R.id.file_name));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pagingOnScrollToTheEndAppendsUntilAnEmptyPage() throws Exception {
        FileListView view = show(new FileListView(activity));
        RecyclerView rv = view.findViewById(R.id.list_view);
        view.setRefreshMode(2);
        // No refresh data; the first page adds three rows and the second page is empty.
        view.setRefreshListener(pages(null, rows(30, 3), new ArrayList<>()));
        view.renderList(rows(0, 30));
        idle();
        // Scrolling onto the footer (position 30 after 30 rows) and coming to rest there requests
        // page 0. That gives 33 rows plus the footer, 34 items.
        rv.smoothScrollToPosition(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> rv.getAdapter().getItemCount() == 34);
        // Reaching the new end asks for page 1, which is empty; the footer then shows its end text
        // and hides its spinner.
        rv.smoothScrollToPosition(33);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> calls.size() == 2);
        idle();
        View footer = rv.getChildAt(rv.getChildCount() - 1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.ll_end).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.pb_loading).getVisibility());
        // Scrolling away and back to the end must not ask again after an empty page: the log stays
        // at two pages and the count at 34.
        rv.smoothScrollBy(0, -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.smoothScrollToPosition(33);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The short real-time sleep gives any load started on another thread a chance to post
        // before the final idle.
        Thread.sleep(20);
        idle();
        assertEquals(Arrays.asList("page 0", "page 1"), calls);
        assertEquals(34, rv.getAdapter().getItemCount());
    }

    @Test
    public void fileListView2ReportsTapsEditsRefreshesAndShowsDownloads() throws Exception {
        // A 1536-byte file named f0 in the cache directory, with row 0's path set to that
        // directory, is expected to make row 0 show as downloaded with no download button.
        File local = new File(activity.getCacheDir(), "f0");
        Files.write(local.toPath(), new byte[1536]);
        List<FileItemInfo> items = rows(0, 3);
        items.set(0, new FileItemInfo(0, 1, local.getParent(), "f0", 1536, 640, 480, 0, "", 0, 0));
        // Row 1 is mid-download: 1024 of 1536 bytes gives "1.00KB / " beside "1.50KB" and a
        // progress of 1024.
        items.get(1).setDownloading(true);
        items.get(1).setDownloadedSize(1024);
        FileListView2 view = show(new FileListView2(activity));
        PullToRefreshListView ptr = view.findViewById(R.id.list_view);
        ListView list = ptr.getRefreshableView();
        view.setItemContentClickListener(new FileListView2.ItemContentClickListener() {
            public void itemOnClick(FileItemInfo file) { calls.add("click " + file.getFileName()); }
            public void itemOnLongClick(FileItemInfo file) { calls.add("long " + file.getFileName()); }
            public void downloadOnClick(FileItemInfo file) { }
            public void deleteOnClick(FileItemInfo file) { }
        });
        view.setOperationModeListener(mode -> calls.add("mode " + mode));
        // Mode 3 is paired below with both a pull-down refresh and a pull-up load.
        view.setRefreshMode(3);
        view.setRefreshListener(new FileListView2.RefreshCallback() {
            public List<FileItemInfo> refreshData() { return rows(10, 1); }
            public List<FileItemInfo> getModeData() { return rows(20, 1); }
        });
        view.renderList(items);
        idle();
        View row0 = row(list, 1), row1 = row(list, 2), row2 = row(list, 3);
        assertEquals(View.VISIBLE, row0.findViewById(R.id.downloaded_txv).getVisibility());
        assertEquals(View.GONE, row0.findViewById(R.id.download_imv).getVisibility());
        assertEquals("1.50KB", text(row1, R.id.media_file_size_tv));
        assertEquals("1.00KB / ", text(row1, R.id.media_file_download_size_tv));
        ProgressBar progress = row1.findViewById(R.id.download_progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(1024, progress.getProgress());
        assertEquals(View.GONE, row2.findViewById(R.id.downloaded_txv).getVisibility());
        assertEquals(View.GONE, row2.findViewById(R.id.download_progress_bar).getVisibility());
        assertEquals("drawable://" + R.drawable.meida_camera_roll_btn_video_loading, row1.findViewById(R.id.media_thumbnail).getTag());
        assertEquals("drawable://" + R.drawable.meida_camera_roll_btn_photo_loading, row2.findViewById(R.id.media_thumbnail).getTag());

        // Position 3, counting the header, is the third file, f2; the long press on the same row
        // reports "long f2".
        list.performItemClick(row2, 3, 3);
        idle();
        press(list, row(list, 3), 2 * ViewConfiguration.getLongPressTimeout());
        view.setOperationMode(OperationMode.MODE_EDIT);
        idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_layout).getVisibility());
        list.performItemClick(row(list, 2), 2, 2);
        idle();
        // This view's counter has no space before the bracket, unlike FileListView's "Selected
        // (n)".
        assertEquals("Selected(1)", text(view, R.id.info_selected_num));
        assertEquals(R.drawable.meida_check_box_blue, icon(row(list, 2).findViewById(R.id.photo_wall_list_edit)));
        View selectAll = view.findViewById(R.id.action_select);
        selectAll.performClick();
        assertEquals(3, view.getMultipleSelectionItems().size());
        assertEquals(R.drawable.media_select, icon(selectAll));
        selectAll.performClick();
        assertEquals("Selected(0)", text(view, R.id.info_selected_num));
        assertEquals(R.drawable.media_unselect, icon(selectAll));
        list.performItemClick(row(list, 1), 1, 1);
        view.setEditBtnClickListener(new FileListView2.EditBtnClickListener() {
            public void downloadOnClick(List<FileItemInfo> l) { calls.add("bar download " + l.get(0).getFileName()); }
            public void deleteOnClick(List<FileItemInfo> l, FileListView2.DeleteResponse response) { elsewhere(() -> response.onComplete(true, l)); }
        });
        view.findViewById(R.id.action_download).performClick();
        view.findViewById(R.id.action_delete).performClick();
        // The adapter count includes the header and footer, so it still holds 3 files until idle
        // runs the delete answer from the other thread.
        assertEquals(5, list.getAdapter().getCount());
        idle();
        assertEquals(0, view.getMultipleSelectionItems().size());
        assertEquals("Selected(0)", text(view, R.id.info_selected_num));
        view.setOperationMode(OperationMode.MODE_BROWSE);
        idle();

        float x = list.getWidth() / 2f;
        // A pull down from y 20 to 400 refreshes: f0 was deleted and f10 is added, so 3 files give
        // 5 items. The pull up from 300 to 0 then appends f20, giving 6.
        drag(ptr, x, 20, 400);
        waitFor(() -> !ptr.isRefreshing() && list.getAdapter().getCount() == 5);
        drag(ptr, x, 300, 0);
        waitFor(() -> !ptr.isRefreshing() && list.getAdapter().getCount() == 6);
        view.markDeleted(new FileItemInfo(99, 1, "", new String("f1"), 0, 0, 0, 0, "", 0, 0));
        idle();
        List<String> names = new ArrayList<>();
        // Indices 1 to count minus 2 skip the header and the footer.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((FileItemInfo) list.getAdapter().getItem(i)).getFileName());
        }
        assertEquals(Arrays.asList("f10", "f2", "f20"), names);
        // Edit-mode selections are reported as clicks too, while the select-all clicks add nothing
        // to the log.
        assertEquals(Arrays.asList("click f2", "long f2", "mode MODE_EDIT", "click f1", "click f0", "bar download f0", "mode MODE_BROWSE"), calls);
    }

    @Test
    public void aRecycledRowShowsTheFlagsOfItsOwnFile() {
        // A photo with trigger -1 (none) and a video of 65000 duration with trigger 7, a
        // recording. Binding the video into a row first used for the photo must still show all
        // three video fields.
        List<FileItemInfo> items = Arrays.asList(new FileItemInfo(0, 1, "", "p", 0, 0, 0, 0, "", 0, -1),
                new FileItemInfo(1, 2, "", "v", 0, 0, 0, 65000, "", 0, 7));
        ViewGroup parent = show(new LinearLayout(activity));
        FileListRecyclerViewAdapter recycler = new FileListRecyclerViewAdapter(activity, items, null, OperationMode.MODE_BROWSE);
        RecyclerView.ViewHolder holder = recycler.onCreateViewHolder(parent, FileListRecyclerViewAdapter.TYPE_LIST);
        recycler.onBindViewHolder(holder, 0);
        recycler.onBindViewHolder(holder, 1);
        FileListViewAdapter adapter = new FileListViewAdapter(activity, items, null, OperationMode.MODE_BROWSE);
        // The ListView adapter gets the same check by passing row 0's view back as the recycled
        // view for row 1.
        for (View row : Arrays.asList(holder.itemView, adapter.getView(1, adapter.getView(0, null, parent), parent))) {
            for (int id : new int[] {R.id.file_duration_tv, R.id.video_type_flag, R.id.file_type_imv}) {
                assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void footerIsTheLastRowAndSpansTheWholeGrid() {
        // grid_span_count is set to 4 through XML attributes.
        FileListView view = show(new FileListView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.grid_span_count, "4").build()));
        RecyclerView rv = view.findViewById(R.id.list_view);
        view.renderList(new ArrayList<>());
        idle();
        // With no files, the footer is the only child.
        assertEquals(1, rv.getChildCount());
        assertNotNull(rv.getChildAt(0).findViewById(R.id.ll_end));
        view.renderList(rows(0, 6));
        view.changeLayoutType(0);
        // Switching to list and back to grid must keep the 4 columns from the attribute.
        view.changeLayoutType(1);
        idle();
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        assertEquals(4, grid.getSpanCount());
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(5));
        // Rows take one column and the footer at position 6 takes all four, so it spans the full
        // width below the last row.
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(6));
        View footer = rv.getChildAt(6);
        assertNotNull(footer.findViewById(R.id.ll_end));
        assertEquals(rv.getWidth(), footer.getWidth());
        assertTrue(footer.getTop() >= rv.getChildAt(5).getBottom());
    }

    @Test
    public void checksDoNotOutliveEditMode() {
        FileListView view = show(new FileListView(activity));
        view.renderList(rows(0, 3));
        idle();
        view.enterEditMode(0);
        // Select-all followed by leaving edit mode must drop every check and reset the counter.
        view.findViewById(R.id.action_select).performClick();
        view.exitEditMode();
        assertEquals(0, view.getMultipleSelectionItems().size());
        assertEquals("Selected (0)", text(view, R.id.info_selected_num));
        // Re-entering edit mode at position 2 checks only that row.
        view.enterEditMode(2);
        assertEquals(rows(2, 1), view.getMultipleSelectionItems());

        FileListView2 view2 = show(new FileListView2(activity));
        view2.renderList(rows(0, 3));
        idle();
        view2.setOperationMode(OperationMode.MODE_EDIT);
        view2.findViewById(R.id.action_select).performClick();
        assertEquals(3, view2.getMultipleSelectionItems().size());
        view2.setOperationMode(OperationMode.MODE_BROWSE);
        ListView list = ((PullToRefreshListView) view2.findViewById(R.id.list_view)).getRefreshableView();
        // A browse-mode click between the two edit sessions must not bring back any of the earlier
        // checks.
        list.performItemClick(row(list, 1), 1, 1);
        view2.setOperationMode(OperationMode.MODE_EDIT);
        assertEquals(0, view2.getMultipleSelectionItems().size());
        assertEquals("Selected(0)", text(view2, R.id.info_selected_num));
        assertEquals(R.drawable.media_unselect, icon(view2.findViewById(R.id.action_select)));
    }

    @Test
    public void deleteAnsweredFalseOrEmptyLeavesTheRows() {
        FileListView view = show(new FileListView(activity));
        view.renderList(rows(0, 3));
        view.enterEditMode(0);
        view.setEditBtnClickListener(new FileListView.EditBtnClickListener() {
            public void downloadOnClick(List<FileItemInfo> items) { }
            public void deleteOnClick(List<FileItemInfo> items, FileListView.DeleteResponse respond) {
                // A false answer, an empty list and null each leave the rows alone: 3 files plus
                // the footer stay at 4 items.
                respond.onComplete(false, items);
                respond.onComplete(true, new ArrayList<>());
                respond.onComplete(true, null);
            }
        });
        view.findViewById(R.id.action_delete).performClick();
        idle();
        assertEquals(4, ((RecyclerView) view.findViewById(R.id.list_view)).getAdapter().getItemCount());

        FileListView2 view2 = show(new FileListView2(activity));
        view2.renderList(rows(0, 3));
        view2.setOperationMode(OperationMode.MODE_EDIT);
        view2.findViewById(R.id.action_select).performClick();
        view2.setEditBtnClickListener(new FileListView2.EditBtnClickListener() {
            public void downloadOnClick(List<FileItemInfo> items) { }
            public void deleteOnClick(List<FileItemInfo> items, FileListView2.DeleteResponse respond) {
                respond.onComplete(false, items);
                respond.onComplete(true, new ArrayList<>());
                respond.onComplete(true, null);
            }
        });
        view2.findViewById(R.id.action_delete).performClick();
        idle();
        // FileListView2 keeps all three selections after the same three answers.
        assertEquals(3, view2.getMultipleSelectionItems().size());
    }

    @Test
    public void multiPbAdapterShowsGridListAndFooterAndKeepsChecks() {
        List<FileItemInfo> items = rows(0, 5);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new GridLayoutManager(activity, 4));
        MultiPbRecyclerViewAdapter adapter = new MultiPbRecyclerViewAdapter(activity, items);
        rv.setAdapter(adapter);
        show(rv);
        // Five rows plus the footer in a 4-column grid. Row 0, type 1, has no video flag, and the
        // footer at position 5 spans four columns.
        assertEquals(6, rv.getChildCount());
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.video_type_flag).getVisibility());
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup().getSpanSize(5));
        // Thumbnail width is (list width - 3) / 4 with integer division; for example, a 403 px
        // list gives 100 px.
        assertEquals((rv.getWidth() - 3) / 4, rv.getChildAt(0).findViewById(R.id.media_thumbnail).getLayoutParams().width);
        // LOADING shows the footer spinner and hides the end text; LOADING_END does the reverse.
        adapter.setLoadState(adapter.LOADING);
        idle();
        View footer = rv.getChildAt(5);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.ll_end).getVisibility());
        adapter.setLoadState(adapter.LOADING_END);
        idle();
        assertEquals(View.GONE, rv.getChildAt(5).findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(5).findViewById(R.id.ll_end).getVisibility());

        adapter.setOperationMode(OperationMode.MODE_EDIT);
        adapter.changeCheckBoxState(1);
        // Position 5 is the footer, so toggling it must check nothing; the checked list must then
        // equal rows(1, 1).
        adapter.changeCheckBoxState(5);
        idle();
        assertEquals(R.drawable.meida_check_box_blue, icon(rv.getChildAt(1).findViewById(R.id.photo_wall_grid_edit)));
        assertEquals(R.drawable.meida_check_box_blank_grey, icon(rv.getChildAt(0).findViewById(R.id.photo_wall_grid_edit)));
        assertEquals(rows(1, 1), adapter.getCheckedItemsList());
        adapter.selectAllItems();
        assertEquals(5, adapter.getSelectedCount());
        adapter.cancelAllSelections();
        assertEquals(0, adapter.getSelectedCount());
        // Select-all followed by quitEditMode clears every check and hides the grid check boxes.
        adapter.selectAllItems();
        adapter.quitEditMode();
        idle();
        assertEquals(0, adapter.getCheckedItemsList().size());
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.photo_wall_grid_edit).getVisibility());

        // In list layout with edit mode on, row 0 shows its name and check box and hides the video
        // flag and file type icon.
        adapter.setCurViewType(MultiPbRecyclerViewAdapter.TYPE_LIST);
        adapter.setOperationMode(OperationMode.MODE_EDIT);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        idle();
        assertEquals("f0", text(rv.getChildAt(0), R.id.file_name));
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.photo_wall_list_edit).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.video_type_flag).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.file_type_imv).getVisibility());
    }
}
