package dd.solverio.LiveWatchUtil;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.text.DecimalFormat;

/**
 * A tag with its background count. Equality and hash use only the tag text, so two instances with
 * the same tag but different counts compare equal.
 */
public final class Tags implements Parcelable {

    /**
     * The constant pretty number.
     */
    private static final DecimalFormat PRETTY_NUMBER;

    /**
     * The constant CREATOR.
     */
    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Tags[] newArray(int size) {
            return createArray(size);
        }

        /**
         * Read from parcel tags.
         *
         * @param parcel the parcel
         * @return the tags
         */
        public Tags readFromParcel(Parcel parcel) {
            return new Tags(parcel);
        }

        /**
         * Creates and returns a new array of the class of this creator filled with a given size,
         * @param size the size of the array.
         * @return An array of the class filled with the specified size.
         */
        public Tags[] createArray(int size) {
            return new Tags[size];
        }

    };

    int backgrounds_count;
    String tag;
    /**
     * Cached display text for backgrounds_count; null means it must be rebuilt.
     */
    String m_prettyBackgroundsCount;

    /**
     * Instantiates a new Tags.
     */
    public Tags() {
        // just default constructor
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(tag).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Tags))
            return false;

        if (obj == this)
            return true;

        Tags rhs = (Tags) obj;
        return new EqualsBuilder().append(tag, rhs.tag).isEquals();
    }


    /**
     * Gets tag.
     *
     * @return the tag
     */
    @JsonProperty("tag")
    public String getTag() {
        return tag;
    }

    /**
     * Sets tag.
     *
     * @param tag the tag
     */
    @JsonProperty("tag")
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Gets backgrounds count.
     *
     * @return the backgrounds count
     */
    @JsonProperty("backgrounds_count")
    public int getBackgroundsCount() {
        return backgrounds_count;
    }

    /**
     * Sets backgrounds count.
     *
     * @param backgrounds_count the backgrounds count
     */
    @JsonProperty("backgrounds_count")
    public void setBackgroundsCount(int backgrounds_count) {
        this.backgrounds_count = backgrounds_count;
        // Drop the cached text so the next read formats the new count.
        this.m_prettyBackgroundsCount = null;
    }

    /**
     * Ge pretty backgrounds count string.
     *
     * @return the string
     */
    @JsonIgnore
    public String gePrettytBackgroundsCount() {
        // Counts under 1000 need no grouping and use plain toString; larger ones go through the
        // shared format, e.g. 1234567 gives "1,234,567" with the default locale's grouping
        // separator.
        if (m_prettyBackgroundsCount == null)
            if (backgrounds_count < 1000)
                m_prettyBackgroundsCount = Integer.toString(backgrounds_count);
            else
                m_prettyBackgroundsCount = PRETTY_NUMBER.format(backgrounds_count);

        return m_prettyBackgroundsCount;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    static {
        // Digit grouping by thousands; shared by every instance.
        PRETTY_NUMBER = new DecimalFormat("###,###,###");
    }

    private Tags(Parcel parcel) {
        // Order must match writeToParcel: count, tag, then the cached text, which may be null.
        this.backgrounds_count = parcel.readInt();
        this.tag = parcel.readString();
        this.m_prettyBackgroundsCount = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.backgrounds_count);
        parcel.writeString(this.tag);
        parcel.writeString(this.m_prettyBackgroundsCount);
    }
}
