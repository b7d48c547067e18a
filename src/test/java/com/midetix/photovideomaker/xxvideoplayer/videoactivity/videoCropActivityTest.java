package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class videoCropActivityTest {
    @Test
    public void cropWritesA400SquareJpegAndOpensTheSingleEditor() throws Exception {
        TestHost.grantStorage();
        File photo = TestHost.ffmpeg(new File(TestHost.app().getCacheDir(), "photo.jpg"),
                "-f", "lavfi", "-i", "testsrc=s=640x480", "-frames:v", "1");
        // As the gallery starts it in single mode.
        Intent start = new Intent(TestHost.app(), videoCropActivity.class).putExtra("ImagePath", photo.getAbsolutePath());
        videoCropActivity crop = Robolectric.buildActivity(videoCropActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        crop.onOptionsItemSelected(((Toolbar) crop.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_crop));

        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(videoSingleActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(next.getData().getPath())) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(400, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
    }
}
