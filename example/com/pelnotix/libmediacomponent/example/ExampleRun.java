/*
 * Drives ExampleActivity through create, start and resume, then hands the preview's TextureView a
 * surface by hand. It polls the main looper until 30 frames are decoded or 10 seconds pass. It
 * then prints frame and row counts and renders the whole window into a PNG, using native graphics
 * on a 360 by 720 dp screen.
 */
package com.pelnotix.libmediacomponent.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotix.libmediacomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts ExampleActivity under Robolectric, gives the preview its surface as a device would,
 * waits for decoded frames, prints what ran and writes target/example.png. Run by the README's
 * example command only (its name is outside Surefire's default test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        TextureView render = activity.preview.findViewById(R.id.preview_render_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        render.setSurfaceTexture(texture);
        // Robolectric never creates the TextureView's surface, so one is set and the view's own
        // listener is called with it, as the framework would do once a surface is available.
        render.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, render.getWidth(), render.getHeight());

        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass runs the main-looper tasks the player posted, then sleeps 50 ms so other
        // threads can progress; that allows about 200 passes before the deadline.
        while (activity.framesDecoded.get() < 30 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView files = activity.fileList.findViewById(R.id.list_view);
        ListView settings = activity.settings.findViewById(R.id.setting_listView);
        System.out.println("streaming: " + (activity.framesDecoded.get() > 0));
        System.out.println("frames decoded: " + activity.framesDecoded.get());
        // The adapter counts one footer row after the files, so 3 files give 4 items and 3 is
        // printed.
        System.out.println("file rows shown: " + (files.getAdapter().getItemCount() - 1));
        // Counts only the rows that were laid out, not the adapter's size.
        System.out.println("settings rows shown: " + settings.getChildCount());

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory; FileOutputStream throws if target/ does not exist.
        File out = new File("target/example.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getPath());
        activity.preview.stopPreview();
    }
}
