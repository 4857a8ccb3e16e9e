package dd.solverio.LiveWatchUtil;

import android.content.Context;
import android.os.Parcel;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Live wallpaper settings stored as a marshalled Parcel in a private file, one file for the
 * preview and one for the wallpaper.
 */
public final class LiveWallpaperSettings {

    /**
     * The constant DATA_FILE_NAME.
     */
    public static String DATA_FILE_NAME = "data.json";

    private static String SETTINGS_FILE_NAME = "LiveWatchSettings";

    private static String PREVIEW_SETTINGS_FILE_NAME = "LiveWatchPreviewSettings";

    private float[] matrix = new float[9];
    private float[] previewMatrix = new float[9];
    private float positionX = 0.0f;
    private float positionY = 0.0f;
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    private boolean weatherEnabled = true;
    private boolean logoEnabled = false;
    private String watchfaceName = "";
    private String backgroundPath = "";
    private boolean backgroundEnabled = true;
    private boolean landscape = false;
    private List<String> tagList = new ArrayList<>();


    /**
     * Clear tags.
     */
    public void clearTags() {
        try {
            if (tagList != null && tagList.size() > 0) {
                tagList.clear();
                tagList = new ArrayList<>();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Save settings boolean.
     *
     * @param isPreview         the is preview
     * @param matrixValues      the matrix values
     * @param previewMatrix     the preview matrix
     * @param positionX         the position x
     * @param positionY         the position y
     * @param scaleX            the scale x
     * @param scaleY            the scale y
     * @param weatherEnabled    the weather enabled
     * @param logoEnabled       the logo enabled
     * @param watchfaceName     the watchface name
     * @param backgroundEnabled the background enabled
     * @param tagList           the tag list
     * @return the boolean
     */
    public synchronized boolean saveSettings(Context context, boolean isPreview, float[] matrixValues, float[] previewMatrix, float positionX, float positionY, float scaleX, float scaleY, boolean weatherEnabled, boolean logoEnabled, String watchfaceName, boolean backgroundEnabled, List<String> tagList) {
        Parcel out = null;
        try {
            // Order in this array is weather, logo, background; loadSettings unpacks it by the
            // same indexes.
            boolean[] booleanValues = {weatherEnabled, logoEnabled, backgroundEnabled};

            out = Parcel.obtain();

            out.writeFloatArray(matrixValues);
            out.writeFloatArray(previewMatrix);
            out.writeFloat(positionX);
            out.writeFloat(positionY);
            out.writeFloat(scaleX);
            out.writeFloat(scaleY);
            out.writeBooleanArray(booleanValues);
            out.writeString(watchfaceName);
            out.writeStringList(tagList);

            String fileName = null;
            File directory = null;
            if (isPreview) {
                fileName = PREVIEW_SETTINGS_FILE_NAME;
                directory = getPreviewDirectory(context);
            } else {
                fileName = SETTINGS_FILE_NAME;
                directory = getWallpaperDirectory(context);
            }

            File paramFile = new File(directory.getPath(), fileName);
            if (paramFile == null) {
                return false;
            }

            FileUtils.writeByteArrayToFile(paramFile, out.marshall());

        } catch (Exception ex) {
            return false;
        } finally {
            if (out != null) {
                // Recycled in finally so the pooled Parcel is returned on every path.
                out.recycle();
            }
        }
        return true;
    }

    /**
     * Load settings boolean.
     *
     * @param isPreview the is preview
     * @return the boolean
     */
    public synchronized boolean loadSettings(Context context, boolean isPreview) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();

            boolean[] booleanValues = new boolean[3];
            String fileName = null;
            File directory = null;
            if (isPreview) {
                fileName = PREVIEW_SETTINGS_FILE_NAME;
                directory = getPreviewDirectory(context);
            } else {
                fileName = SETTINGS_FILE_NAME;
                directory = getWallpaperDirectory(context);
            }

            File paramFile = new File(directory.getPath(), fileName);
            if (paramFile == null || (paramFile != null && !paramFile.exists())) {
                return false;
            }

            byte[] arrayOfBytes = FileUtils.readFileToByteArray(paramFile);
            parcel.unmarshall(arrayOfBytes, 0, arrayOfBytes.length);
            // unmarshall leaves the position at the end of the data; it must go back to 0 before
            // reading.
            parcel.setDataPosition(0);

            if (tagList != null && tagList.size() > 0) {
                tagList.clear();
            }

            // readFloatArray fills the existing array and fails unless the stored length matches,
            // so only 9-value matrices load back.
            parcel.readFloatArray(this.matrix);
            parcel.readFloatArray(this.previewMatrix);
            this.positionX = parcel.readFloat();
            this.positionY = parcel.readFloat();
            this.scaleX = parcel.readFloat();
            this.scaleY = parcel.readFloat();
            // Same rule: exactly three booleans must have been saved.
            parcel.readBooleanArray(booleanValues);
            this.weatherEnabled = booleanValues[0];
            this.logoEnabled = booleanValues[1];
            this.backgroundEnabled = booleanValues[2];
            this.watchfaceName = parcel.readString();
            parcel.readStringList(this.tagList);

            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * Gets matrix.
     *
     * @return the matrix
     */
    public float[] getMatrix() {
        return this.matrix;
    }

    /**
     * Gets preview matrix.
     *
     * @return the preview matrix
     */
    public float[] getPreviewMatrix() {
        return this.previewMatrix;
    }

    /**
     * Gets position x.
     *
     * @return the position x
     */
    public float getPositionX() {
        return this.positionX;
    }

    /**
     * Gets position y.
     *
     * @return the position y
     */
    public float getPositionY() {
        return this.positionY;
    }

    /**
     * Gets scale x.
     *
     * @return the scale x
     */
    public float getScaleX() {
        return this.scaleX;
    }

    /**
     * Gets scale y.
     *
     * @return the scale y
     */
    public float getScaleY() {
        return this.scaleY;
    }

    /**
     * Is weather enabled boolean.
     *
     * @return the boolean
     */
    public Boolean isWeatherEnabled() {
        return this.weatherEnabled;
    }

    /**
     * Is logo enabled boolean.
     *
     * @return the boolean
     */
    public Boolean isLogoEnabled() {
        return this.logoEnabled;
    }

    /**
     * Gets watchface name.
     *
     * @return the watchface name
     */
    public String getWatchfaceName() {
        return this.watchfaceName;
    }

    /**
     * Get tags list.
     *
     * @return the list
     */
    public List<String> getTags() {
        return this.tagList;
    }


    /**
     * Builds files/widget/livewallpaperpreview one level at a time, since mkdir creates only the
     * last level. Returns null for a null context.
     */
    private File getPreviewDirectory(Context context) {
        File directory = null;

        if (context == null) {
            return directory;
        }

        File paramFile = context.getFilesDir();
        directory = new File(paramFile, "widget");
        if (!directory.exists()) {
            directory.mkdir();
        }
        directory = new File(directory, "livewallpaperpreview");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory;
    }

    /**
     * Same layout as the preview directory, ending in livewallpaper instead.
     */
    private File getWallpaperDirectory(Context context) {
        File directory = null;

        if (context == null) {
            return directory;
        }

        File paramFile = context.getFilesDir();
        directory = new File(paramFile, "widget");
        if (!directory.exists()) {
            directory.mkdir();
        }
        directory = new File(directory, "livewallpaper");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory;
    }

}
