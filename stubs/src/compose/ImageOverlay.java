// Stand-in for the FFmpeg Android wrapper's image overlay (not served): an image drawn at (x, y)
// scaled to width x height (a size of 0 keeps the image's own; keepAspect scales by width only).
package compose;

public class ImageOverlay {
    public final String imagePath;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final boolean keepAspect;

    public ImageOverlay(String imagePath, int x, int y, int width, int height, boolean keepAspect) {
        this.imagePath = imagePath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.keepAspect = keepAspect;
    }
}
