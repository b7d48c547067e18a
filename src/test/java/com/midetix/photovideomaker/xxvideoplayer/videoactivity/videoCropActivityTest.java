/*
 * Checks that cropping a wide photo keeps only its centred square. ffmpeg builds a 640 by 480
 * JPEG: a white 480 square with red 80-pixel bands on both sides. The crop activity is started
 * with that path, and its crop menu item is fired. The test expects videoSingleActivity to be
 * started with a data URI pointing at a 480 by 480 JPEG that holds only the white part.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
    public void cropWritesTheCentredSquareAsJpegAndOpensTheSingleEditor() throws Exception {
        TestHost.grantStorage();
        // The pad filter places the 480 by 480 white input at x = 80 on a 640 by 480 red canvas,
        // so columns 0 to 79 and 560 to 639 are red.
        File photo = TestHost.ffmpeg(new File(TestHost.app().getCacheDir(), "photo.jpg"),
                "-f", "lavfi", "-i", "color=c=white:s=480x480", "-vf", "pad=640:480:80:0:red", "-frames:v", "1");
        // As the gallery starts it in single mode.
        Intent start = new Intent(TestHost.app(), videoCropActivity.class).putExtra("ImagePath", photo.getAbsolutePath());
        videoCropActivity crop = Robolectric.buildActivity(videoCropActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The handler is called directly with the toolbar's menu item rather than through a click
        // on the menu view.
        crop.onOptionsItemSelected(((Toolbar) crop.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_crop));

        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(videoSingleActivity.class.getName(), next.getComponent().getClassName());
        // The options object records outMimeType while decoding, which is how the JPEG format is
        // checked below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap square;
        try (FileInputStream in = new FileInputStream(next.getData().getPath())) {
            square = BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        // 640 minus two 80-pixel bands leaves 480, so the output is the square height by height.
        assertEquals(480, square.getWidth());
        assertEquals(480, square.getHeight());
        // The red side bands are cut away: the square is the white middle.
        assertTrue(Color.red(square.getPixel(2, 240)) > 200 && Color.blue(square.getPixel(2, 240)) > 200);
        // White has high red and blue channels, while the red band has almost no blue. A high blue
        // reading a few pixels in from the right edge therefore shows that the band is gone.
        assertTrue(Color.red(square.getPixel(477, 240)) > 200 && Color.blue(square.getPixel(477, 240)) > 200);
    }
}
