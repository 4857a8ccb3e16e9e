package dd.solverio.LiveWatchUtil;

import android.graphics.Matrix;
import android.graphics.Rect;

public final class FitMatrix {

    /**
     * Gets fit matrix.
     *
     * @param inputWidth  the input width
     * @param inputHeight the input height
     * @param width       the width
     * @param height      the height
     * @param paramRect   the param rect
     * @return the fit matrix
     */
    public static Matrix getFitMatrix(float inputWidth, float inputHeight, float width, float height, Rect paramRect) {
        return computeFitMatrix(inputWidth, inputHeight, width, height);
    }

    /**
     * Scales the input down to fit the output keeping its aspect ratio, never up, then centers it.
     * Example: 400x200 into 200x200 takes the smaller scale 0.5, gives 200x100 and moves it by (0,
     * 50).
     */
    private static Matrix computeFitMatrix(float width, float height, float outputWidth, float outputHeight) {
        Matrix localMatrix = new Matrix();
        float scale = 1.0F;
        if ((width <= outputWidth) && (height <= outputHeight)) {
            scale = 1.0F;
        } else {
            float withScale = outputWidth / width;
            float heightScale = outputHeight / height;
            if (withScale < heightScale) {
                scale = withScale;
            } else {
                scale = heightScale;
            }
        }

        localMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel; 50.5
        // truncates to 50.
        localMatrix.postTranslate((int) (0.5F + 0.5F * (outputWidth - width * scale)), (int) (0.5F + 0.5F * (outputHeight - height * scale)));
        return localMatrix;
    }

}
