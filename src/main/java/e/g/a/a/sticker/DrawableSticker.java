/*
 * Sticker sized by a drawable's intrinsic width and height, with bounds2 spanning 0,0 to that
 * size.
 */
package e.g.a.a.sticker;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    public Rect bounds2;
    public Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Computed once here, so bounds2 does not follow later size changes of the drawable.
        bounds2 = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }


}
