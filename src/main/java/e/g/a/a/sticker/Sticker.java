/*
 * Base geometry for a sticker placed by a transform matrix: subclasses supply width and height,
 * and this class maps corners and the center through matrix and hit-tests points against the
 * rotated box. The float arrays are shared scratch buffers overwritten on each call, so their
 * contents hold only until the next call.
 */
package e.g.a.a.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class Sticker {
    public boolean flippedHorizontally;
    public boolean flippedVertically;
    public final RectF bounds = new RectF();
    public final Matrix matrix = new Matrix();
    public final float[] mappedCenter = new float[2];
    public final float[] originalPoints = new float[8];
    public final float[] rotatedPoints = new float[8];
    public final float[] matrixValues = new float[9];
    public final float[] transformedPoints = new float[8];

    // Writes the four corners (x, y pairs) of the unmapped sticker, taking the flip flags into account.
    public void fillCorners(float[] fArr) {
        if (flippedHorizontally) {
            if (flippedVertically) {
                fArr[0] = getWidth();
                fArr[1] = getHeight();
                fArr[2] = 0.0f;
                fArr[3] = getHeight();
                fArr[4] = getWidth();
                fArr[5] = 0.0f;
                fArr[6] = 0.0f;
                fArr[7] = 0.0f;
                return;
            }
            fArr[0] = getWidth();
            fArr[1] = 0.0f;
            fArr[2] = 0.0f;
            fArr[3] = 0.0f;
            fArr[4] = getWidth();
            fArr[5] = getHeight();
            fArr[6] = 0.0f;
            fArr[7] = getHeight();
        } else if (flippedVertically) {
            fArr[0] = 0.0f;
            fArr[1] = getHeight();
            fArr[2] = getWidth();
            fArr[3] = getHeight();
            fArr[4] = 0.0f;
            fArr[5] = 0.0f;
            fArr[6] = getWidth();
            fArr[7] = 0.0f;
        } else {
            // Unflipped order is top-left, top-right, bottom-left, bottom-right; a 100x50 sticker
            // gives 0,0 100,0 0,50 100,50.
            fArr[0] = 0.0f;
            fArr[1] = 0.0f;
            fArr[2] = getWidth();
            fArr[3] = 0.0f;
            fArr[4] = 0.0f;
            fArr[5] = getHeight();
            fArr[6] = getWidth();
            fArr[7] = getHeight();
        }
    }

    // Hit test: undoes the sticker's rotation so the point can be checked against an axis-aligned box.
    public boolean containsPoint(float[] to) {
        Matrix inverse = new Matrix();
        // Index 1 is MSKEW_X, which is minus sin of the angle for a rotate-and-scale matrix, so
        // atan2 yields minus the angle and the signs net to a rotation by minus the sticker's
        // angle. Example: a 30 degree sticker gets an inverse rotation of -30 degrees.
        inverse.setRotate(-((float) Math.toDegrees(-Math.atan2((double) getMatrixValue(matrix, 1), (double) getMatrixValue(matrix, 0)))));
        fillCorners(originalPoints);
        matrix.mapPoints(transformedPoints, originalPoints);
        inverse.mapPoints(rotatedPoints, transformedPoints);
        inverse.mapPoints(mappedCenter, to);
        // Min edges start at +infinity and max edges at -infinity so the first corner sets all
        // four.
        bounds.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < rotatedPoints.length; i += 2) {
            // Rounding to one decimal strips float noise left by rotating back, e.g. 99.99997
            // becomes 100.0.
            float round = ((float) Math.round(rotatedPoints[i - 1] * 10.0f)) / 10.0f;
            float round2 = ((float) Math.round(rotatedPoints[i] * 10.0f)) / 10.0f;
            bounds.left = round < bounds.left ? round : bounds.left;
            bounds.top = round2 < bounds.top ? round2 : bounds.top;
            bounds.right = bounds.right > round ? bounds.right : round;
            bounds.bottom = bounds.bottom > round2 ? bounds.bottom : round2;
        }
        bounds.sort();
        // RectF.contains excludes the right and bottom edges, so points exactly on them count as
        // outside.
        return bounds.contains(mappedCenter[0], mappedCenter[1]);
    }

    public void computeCenter(PointF to) {
        // Center in the sticker's own unmapped coordinates; 100x50 gives (50, 25).
        to.set((((float) getWidth()) * 1.0f) / 2.0f, (((float) getHeight()) * 1.0f) / 2.0f);
    }

    /**
     * fArr2 is the source and fArr the destination, each needing at least two elements; pointF
     * ends up holding the mapped center.
     */
    public void mapCenter(PointF pointF, float[] fArr, float[] fArr2) {
        computeCenter(pointF);
        fArr2[0] = pointF.x;
        fArr2[1] = pointF.y;
        matrix.mapPoints(fArr, fArr2);
        pointF.set(fArr[0], fArr[1]);
    }

    public float getMatrixValue(Matrix matrix, int i) {
        matrix.getValues(matrixValues);
        return matrixValues[i];
    }

    public abstract int getHeight();

    public abstract int getWidth();
}
