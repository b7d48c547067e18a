// Stand-in for the FFmpeg Android wrapper's compose request (not served): a video and the images
// to draw over it.
package compose;

import java.util.ArrayList;
import java.util.List;

public class ComposeRequest {
    public final String videoPath;
    public final List<ImageOverlay> overlays = new ArrayList<>();

    public ComposeRequest(String videoPath) {
        this.videoPath = videoPath;
    }
}
