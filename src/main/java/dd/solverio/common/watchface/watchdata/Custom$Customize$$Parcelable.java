/*
 * Parcels a Custom.Customize constant by name, using the same key scheme as the Custom wrapper.
 * The first time a value shows up in a pass it is written as a new key plus its name; after that
 * it is written as the key alone. read reverses this: a null name gives null, any other name goes
 * through Enum.valueOf, and each result is recorded under its key.
 */
package dd.solverio.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Custom$Customize$$Parcelable
    implements Parcelable, ParcelWrapper<Custom.Customize>
{

    public Custom$Customize$$Parcelable(Custom.Customize customize)
    {
        customize$$0 = customize;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(customize$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Custom.Customize customize, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(customize);
        // -1 means the value is new in this pass; otherwise only its earlier key goes out.
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(customize));
            // A null constant is written as a null string, which read turns back into null.
            parcel.writeString(customize != null ? customize.name() : null);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Custom.Customize getParcel()
    {
        return customize$$0;
    }

    public static final Parcelable.Creator<Custom$Customize$$Parcelable> CREATOR = new Parcelable.Creator<Custom$Customize$$Parcelable>() {

        @Override
        public Custom$Customize$$Parcelable createFromParcel(Parcel parcel1)
        {
            return new Custom$Customize$$Parcelable(read(parcel1, new IdentityCollection()));
        }

        @Override
        public Custom$Customize$$Parcelable[] newArray(int i)
        {
            return new Custom$Customize$$Parcelable[i];
        }

    };
    private Custom.Customize customize$$0;
    public static Custom.Customize read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i))
        {
            // A key that is only reserved belongs to an object still under construction, which
            // cannot be returned, so read throws.
            if (identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (Custom.Customize)identitycollection.get(i);
        }
        // No slot is reserved first: the value comes from a single string with no nested reads.
        String s = parcel.readString();
        Custom.Customize customize;
        if (s == null)
        {
            customize = null;
        } else
        {
            // The name must match a constant exactly; for example "dual_time" gives dual_time, and
            // any other text makes valueOf throw.
            customize = Enum.valueOf(Custom.Customize.class, s);
        }
        // Records the result under the parcel's key so a later bare key returns it, null included.
        identitycollection.put(i, customize);
        return customize;
    }


}
