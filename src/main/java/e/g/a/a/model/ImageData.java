/*
 * Describes one image: its path, thumbnail, folder name, index and an image count.
 */
package e.g.a.a.model;

import android.text.TextUtils;

public class ImageData {

    public int index;
    public int imageCount = 0;
    public String folderName;
    public String imagePath;
    public String thumbnail;

    @Override
    public String toString() {
        // Only a non-empty path gets the readable form; otherwise Object's default string is
        // returned.
        if (!TextUtils.isEmpty(imagePath)) {
            StringBuilder builder = new StringBuilder();
            builder.append("ImageData { imagePath=").append(imagePath).append(",");
            builder.append("folderName=").append(folderName).append(",");
            builder.append("imageCount=").append(imageCount).append(" }");
            return builder.toString();
        }

        return super.toString();
    }
}
