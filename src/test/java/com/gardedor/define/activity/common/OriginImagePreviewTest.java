/*
 * Opens the preview straight from an intent that carries three image paths and a start position
 * past the end. It then checks that the screen stays open, that the title shows position and
 * count, and that the window lays out under the status bar.
 */
package com.gardedor.define.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.gardedor.define.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A screen on the base activity: its views are bound after setContentView and the window is set
 * up to draw under the status bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OriginImagePreviewTest {

    @Test
    public void opensOnTheGivenImage() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco must be set up before the screen's image views are created. Native code off, the
        // Java transcoder and buffer memory let it run on the local JVM.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true).build());
        Intent intent = new Intent(app, Ac_OriginImagePreview.class)
                .putStringArrayListExtra("Urls", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg")))
                .putExtra("Position", 7);
        Ac_OriginImagePreview activity = Robolectric.buildActivity(Ac_OriginImagePreview.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        // The out-of-range position ends on the third image, shown as 3 of 3, instead of closing
        // the screen.
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.ac_origin_image_preview_title_tv)).getText().toString());
        // Masks out this one flag, so other system UI flags may also be set.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
