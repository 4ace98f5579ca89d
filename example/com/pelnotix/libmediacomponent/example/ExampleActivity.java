/*
 * Builds one vertical screen from the library's three widgets and starts live video in it. A
 * preview view is fed by a MediaStreamPlayer, a file list is filled with three fixed rows, and a
 * settings list holds one group. The public fields are read by ExampleRun after setup: it counts
 * decoded frames through framesDecoded and finds child views inside preview, fileList and
 * settings.
 */
package com.pelnotix.libmediacomponent.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.pelnotix.libmediacomponent.components.filelist.FileItemInfo;
import com.pelnotix.libmediacomponent.components.filelist.FileListView;
import com.pelnotix.libmediacomponent.components.filelist.PhotoWallLayoutType;
import com.pelnotix.libmediacomponent.components.media.PreviewPlayerView;
import com.pelnotix.libmediacomponent.components.setting.CommonItemLayout;
import com.pelnotix.libmediacomponent.components.setting.SettingGroup;
import com.pelnotix.libmediacomponent.components.setting.SettingItem;
import com.pelnotix.libmediacomponent.engine.streaming.MediaStreamPlayer;
import com.pelnotix.libmediacomponent.engine.streaming.StreamRequest;
import com.pelnotix.libmediacomponent.engine.streaming.render.CodecType;
import com.pelnotix.libmediacomponent.engine.streaming.type.FileType;
import com.pelnotix.libmediacomponent.engine.streaming.type.PreviewStreamParam;
import com.pelnotix.libmediacomponent.engine.streaming.type.SurfaceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import camerastandin.StandInCamera;

/**
 * The library as an app uses it: a live preview of a camera (the stand-in of stubs/), the
 * camera's files and one group of settings.
 */
public class ExampleActivity extends Activity {
    /**
     * Incremented once per frame PTS change the player reports, and polled by ExampleRun until it
     * reaches 30. It is atomic so the count stays right whichever thread the player calls back on.
     */
    public final AtomicInteger framesDecoded = new AtomicInteger();
    public PreviewPlayerView preview;
    public FileListView fileList;
    public CommonItemLayout settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        preview = new PreviewPlayerView(this);
        preview.setSurfaceType(SurfaceType.SURFACE_TYPE_TEXTURE_VIEW);
        MediaStreamPlayer player = new MediaStreamPlayer(this, new StandInCamera(), "example-camera");
        // In PreviewStreamParam's order: H.264, 640 by 360, bitrate 500000 and 15 frames per
        // second.
        player.setStreamRequest(new StreamRequest(new PreviewStreamParam(CodecType.CODEC_H264, 640, 360, 500000, 15), false));
        player.setFramePtsChangedListener(pts -> framesDecoded.incrementAndGet());
        preview.setStream(player);
        preview.setTitle("Front door");
        // Height 0 with weights 3, 4 and 3 splits the root's height by weight: preview 3/10, file
        // list 4/10, settings 3/10.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3));

        fileList = new FileListView(this);
        List<FileItemInfo> files = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Arguments run handle, type, path, name, size, width, height, duration, thumbnail path,
        // time and trigger type. 12_582_912 bytes is 12 MiB, the time is one hour (3_600_000 ms)
        // before now, and trigger 0 is motion.
        files.add(new FileItemInfo(1, FileType.FILE_TYPE_VIDEO, "/DCIM/0001.mp4", "0001.mp4", 12_582_912, 1280, 720, 65_000, null, now - 3_600_000, 0));
        // Ten minutes old (600_000 ms) with trigger 1, a ring.
        files.add(new FileItemInfo(2, FileType.FILE_TYPE_VIDEO, "/DCIM/0002.mp4", "0002.mp4", 4_194_304, 1280, 720, 20_000, null, now - 600_000, 1));
        files.add(new FileItemInfo(3, FileType.FILE_TYPE_IMAGE, "/DCIM/0003.jpg", "0003.jpg", 524_288, 1920, 1080, 0, null, now, 0));
        fileList.changeLayoutType(PhotoWallLayoutType.PREVIEW_TYPE_LIST);
        fileList.renderList(files);
        root.addView(fileList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4));

        settings = new CommonItemLayout(this);
        SettingGroup group = new SettingGroup("Camera");
        group.addItem(new SettingItem(-1, android.R.string.ok, false, true, true));
        group.addItem(new SettingItem(-1, android.R.string.copy, "720P", false, true, true));
        settings.loadView(Arrays.asList(group));
        root.addView(settings, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3));

        setContentView(root);
        // Started last, once the view tree is the content; in ExampleRun the render surface is
        // supplied only after onCreate returns.
        preview.startPreview();
    }
}
