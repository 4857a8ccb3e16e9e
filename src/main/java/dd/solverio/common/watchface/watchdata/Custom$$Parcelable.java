/*
 * Flattens a Custom tree into an Android Parcel and builds it back, wrapping one instance so it
 * can travel as a Parcelable. write and read share one IdentityCollection for each pass. An object
 * is written as an integer key followed by its fields, and an object already seen in that pass is
 * written as its key alone, so repeated references come back as one instance. Fields go out and
 * come in in one fixed order (path, customize name, extra map, icon, description, children,
 * position, title, value, key), and the two methods must keep that order in step.
 */
package dd.solverio.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Custom$$Parcelable
    implements Parcelable, ParcelWrapper<Custom>
{

    public Custom$$Parcelable(Custom custom)
    {
        // Keeps the reference as given, so edits made to the instance later show up in the next
        // writeToParcel.
        custom$$0 = custom;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // A new collection for each call makes keys start over for each parcel; createFromParcel
        // also starts a new one, so keys on both sides line up.
        write(custom$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Custom custom, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(custom);
        // -1 means this instance has not been written in this pass; any other value is its earlier
        // key, and writing only that key makes the reader hand back the same object.
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // The instance is registered before its fields are written, so a child that points
            // back at it is written as a key instead of recursing without end.
            parcel.writeInt(identitycollection.put(custom));
            parcel.writeString(custom.path);
            // The enum travels by name, or null when unset; read restores it with Enum.valueOf, so
            // renaming a constant breaks parcels that hold the old name.
            parcel.writeString(custom.custom != null ? custom.custom.name() : null);
            if (custom.extra == null)
            {
                // -1 marks a null map, kept apart from 0 for an empty one; read makes the same
                // split with l >= 0.
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(custom.extra.size());
                for (Map.Entry<String, String> entry : custom.extra.entrySet())
                {
                    parcel.writeString(entry.getKey());
                    parcel.writeString(entry.getValue());
                }

            }
            parcel.writeString(custom.icon);
            parcel.writeString(custom.description);
            if (custom.childList == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(custom.childList.size());
                for (Custom custom1 : custom.childList)
                {
                    // Children share this pass's collection, so a child under two parents is
                    // written in full once and as a bare key after that.
                    write(custom1, parcel, i, identitycollection);
                }

            }
            parcel.writeInt(custom.position);
            parcel.writeString(custom.title);
            parcel.writeString(custom.value);
            parcel.writeString(custom.key);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Custom getParcel()
    {
        return custom$$0;
    }

    public static final Parcelable.Creator<Custom$$Parcelable> CREATOR = new Parcelable.Creator<Custom$$Parcelable>() {

        @Override
        public Custom$$Parcelable createFromParcel(Parcel parcel1)
        {
            return new Custom$$Parcelable(read(parcel1, new IdentityCollection()));
        }

        @Override
        public Custom$$Parcelable[] newArray(int i)
        {
            return new Custom$$Parcelable[i];
        }

    };
    private Custom custom$$0;
    public static Custom read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        // A known key was read earlier in this pass. If it is only reserved, its object is still
        // being built higher up this same call chain and cannot be returned, so read throws.
        if (identitycollection.containsKey(i))
        {
            if (identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (Custom)identitycollection.get(i);
        }
        // The slot is reserved and filled with the still-empty Custom before any nested read runs.
        int j2 = identitycollection.reserve();
        Custom custom = new Custom();
        identitycollection.put(j2, custom);
        custom.path = parcel.readString();
        String s = parcel.readString();
        // Enum.valueOf throws IllegalArgumentException when the name matches no constant.
        custom.custom = s != null ? Enum.valueOf(Custom.Customize.class, s) : null;
        int l = parcel.readInt();
        HashMap<String, String> map = null;
        // Example: a count of 2 reads two key/value string pairs, while -1 leaves extra null.
        if (l >= 0)
        {
            map = new HashMap<>(l);
            for (int k = 0; k < l; k++)
            {
                map.put(parcel.readString(), parcel.readString());
            }
        }
        custom.extra = map;
        custom.icon = parcel.readString();
        custom.description = parcel.readString();
        int k = parcel.readInt();
        ArrayList<Custom> list = null;
        if (k >= 0)
        {
            list = new ArrayList<>(k);
            for (int j = 0; j < k; j++)
            {
                // Each child is read through the same collection, so a key that was already read
                // yields the existing instance.
                list.add(read(parcel, identitycollection));
            }
        }
        custom.childList = list;
        custom.position = parcel.readInt();
        custom.title = parcel.readString();
        custom.value = parcel.readString();
        custom.key = parcel.readString();
        // Files the finished object under the key taken from the parcel, so later references
        // written as that key return it.
        identitycollection.put(i, custom);
        return custom;
    }


}
