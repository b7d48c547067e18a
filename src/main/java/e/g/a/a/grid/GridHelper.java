package e.g.a.a.grid;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class GridHelper {
    public static float cellSize = 22.0f;
    /**
     * Derived from cellSize: 22 - 1 gives 21.
     */
    public static int lastIndex = (int) (cellSize - 1.0f);
    /**
     * One shared brush for all callers: black, anti-aliased, fill and stroke.
     */
    public static final Paint paint = new Paint();
    /**
     * Starts at 20 x 20 and is replaced by cellSize x cellSize on the first clearGrid call.
     */
    public static int[][] grid = new int[20][20];
    public static Random random = new Random();

    static {
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Half the diagonal of a width by height box; the sum is divided by 4 in double arithmetic
     * before the square root, so no fraction is lost.
     */
    public static float radiusOf(int width, int height) {
        return (float) Math.sqrt((height * height + width * width) / 4.0);
    }

    public static void clearGrid() {
        int i = 0;
        // Replaces the array, 22 x 22 by default, so code still holding the old grid no longer
        // sees updates.
        grid = new int[(int) cellSize][(int) cellSize];
        while (true) {
            int i2 = i;
            if (i2 < grid.length) {
                int i3 = 0;
                while (i3 < grid[i2].length) {
                    grid[i2][i3] = 0;
                    i3++;
                }
                i = i2 + 1;
            } else {
                return;
            }
        }
    }
}
