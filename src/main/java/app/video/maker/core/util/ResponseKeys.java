package app.video.maker.core.util;

import com.midetix.photovideomaker.xxvideoplayer.R;

/**
 * Fixed names the app shares: the effect store's JSON keys, the slideshow transitions and their
 * thumbnails, the frames and themes bundled in assets, and the package names of the share targets.
 */
public final class ResponseKeys {
    /** Keys of the effect store's reply: {"items": [{"name", "extra", "path", "type", "mime", ...}]}. */
    public static final String ITEMS = "items";
    public static final String NAME = "name";
    public static final String EXTRA = "extra";
    public static final String PATH = "path";
    public static final String TYPE = "type";
    public static final String MIME = "mime";

    /**
     * One name per transition entry. Positions 0 and 19 keep random transitions; position n from 1
     * to 18 draws mask n of the slideshow renderer.
     */
    public static final String[] themeNames = {
            "Random", "Cross", "Leaf", "Circle Hole", "Bottom Left Circle", "Center Circle",
            "Bottom Right Circle", "Diamond", "Diamond Hole", "Edge Ovals", "Cross Diagonal",
            "Vertical Bar", "Pie", "Random Grid", "Rising Diagonal", "Falling Diagonal",
            "Center Rect", "Border", "Horizontal Blinds", "Mixed"};

    /** Thumbnail drawable of each entry in themeNames, in the same order. */
    public static final int[] themeThumbs = {
            R.drawable.theme_thumb_0, R.drawable.theme_thumb_1, R.drawable.theme_thumb_2,
            R.drawable.theme_thumb_3, R.drawable.theme_thumb_4, R.drawable.theme_thumb_5,
            R.drawable.theme_thumb_6, R.drawable.theme_thumb_7, R.drawable.theme_thumb_8,
            R.drawable.theme_thumb_9, R.drawable.theme_thumb_10, R.drawable.theme_thumb_11,
            R.drawable.theme_thumb_12, R.drawable.theme_thumb_13, R.drawable.theme_thumb_14,
            R.drawable.theme_thumb_15, R.drawable.theme_thumb_16, R.drawable.theme_thumb_17,
            R.drawable.theme_thumb_18, R.drawable.theme_thumb_19};

    /** Theme folders bundled in assets: "<t>/<theme_img_name>" is the cover, "<t>/<t>/" the frames. */
    public static final String[] themeFolders = {"theme_1", "theme_2", "theme_3"};

    /** The effects (theme overlays) bundled with the app, one per bundled theme folder. */
    public static final String[] effectNames = {"theme_1", "theme_2", "theme_3"};

    /** One entry per file in assets/frames; the first is "no frame". */
    public static final String[] frameNames = {"frame_0", "frame_1", "frame_2", "frame_3"};

    public static final String facebookPackage = "com.facebook.katana";
    public static final String instagramPackage = "com.instagram.android";
    public static final String whatsappPackage = "com.whatsapp";

    private ResponseKeys() {
    }
}
