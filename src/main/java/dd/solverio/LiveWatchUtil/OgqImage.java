package dd.solverio.LiveWatchUtil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a background set from the image hub: its type ("thumbnail" for the grid, "image"
 * for the full picture), URL and size. Gson fills the fields from the "type", "url", "width" and
 * "height" keys.
 */
public class OgqImage implements Parcelable {

    public static final Creator<OgqImage> CREATOR = new Creator<OgqImage>() {

        @Override
        public OgqImage createFromParcel(Parcel parcel) {
            return new OgqImage(parcel);
        }

        @Override
        public OgqImage[] newArray(int size) {
            return new OgqImage[size];
        }
    };

    private String type;
    private String url;
    private int width;
    private int height;

    public OgqImage(Parcel parcel) {
        // Read in the order writeToParcel writes.
        this.type = parcel.readString();
        this.url = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(type);
        parcel.writeString(url);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }
}
