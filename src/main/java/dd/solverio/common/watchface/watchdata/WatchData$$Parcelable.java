package dd.solverio.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for WatchData, found by Parcels.wrap through its name. The face travels as
 * its JSON, the form it was read in; the objects are converted again after unwrapping.
 */
public class WatchData$$Parcelable
    implements Parcelable, ParcelWrapper<WatchData>
{

    private WatchData watchData$$0;

    public WatchData$$Parcelable(WatchData watchData)
    {
        watchData$$0 = watchData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(watchData$$0 != null ? new Gson().toJson(watchData$$0) : null);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public WatchData getParcel()
    {
        return watchData$$0;
    }

    public static final Parcelable.Creator<WatchData$$Parcelable> CREATOR = new Parcelable.Creator<WatchData$$Parcelable>() {

        @Override
        public WatchData$$Parcelable createFromParcel(Parcel parcel)
        {
            return new WatchData$$Parcelable(new Gson().fromJson(parcel.readString(), WatchData.class));
        }

        @Override
        public WatchData$$Parcelable[] newArray(int i)
        {
            return new WatchData$$Parcelable[i];
        }

    };
}
