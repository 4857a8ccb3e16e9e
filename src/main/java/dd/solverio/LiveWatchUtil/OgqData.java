package dd.solverio.LiveWatchUtil;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Parcelable model for one item with an id and its images; Jackson maps the "id" and "images" JSON
 * keys through the accessors.
 */
public class OgqData implements Parcelable {

    /**
     * The constant CREATOR.
     */
    public static final Creator<OgqData> CREATOR = new Creator<OgqData>() {

        @Override
        public OgqData createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public OgqData[] newArray(int size) {
            return createArray(size);
        }

        /**
         * Read from parcel og data.
         *
         * @param parcel the parcel
         * @return the og data
         */
        public OgqData readFromParcel(Parcel parcel) {
            return new OgqData(parcel);
        }

        /**
         * Create array og data [ ].
         *
         * @param size the size
         * @return the og data [ ]
         */
        public OgqData[] createArray(int size) {
            return new OgqData[size];
        }

    };

    private String id;
    private List<OgqImage> images;

    /**
     * Instantiates a new Og data.
     *
     * @param parcel the parcel
     */
    public OgqData(Parcel parcel) {
        // Must read in exactly the order writeToParcel writes: id first, then the typed image
        // list.
        this.id = parcel.readString();
        // Elements are rebuilt through OgqImage.CREATOR, matching the writeTypedList call below.
        this.images = parcel.createTypedArrayList(OgqImage.CREATOR);
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    @JsonProperty("images")
    public List<OgqImage> getData() {
        return images;
    }

    /**
     * Sets data.
     *
     * @param images the images
     */
    @JsonProperty("images")
    public void setData(List<OgqImage> images) {
        this.images = images;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeTypedList(images);
    }


}
