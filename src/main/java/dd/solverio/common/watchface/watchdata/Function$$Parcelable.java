/*
 * Parcels a Function, which has only string fields, using the integer key scheme of the other
 * wrappers. The first write of an instance in a pass sends a new key followed by changeCustom,
 * formula, action, className, packageName and key, and read must take them back in that same
 * order. Later references in the same pass send only the key, so they read back as one instance.
 * formulaValue is not written.
 */
package dd.solverio.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Function$$Parcelable
    implements Parcelable, ParcelWrapper<Function>
{

    public Function$$Parcelable(Function function)
    {
        function$$0 = function;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Each call starts a new IdentityCollection, so keys are numbered only within one parcel.
        write(function$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Function function, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(function);
        // A key other than -1 means the instance went out earlier in this pass, so only its key
        // follows.
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // The key is registered before the strings go out.
            parcel.writeInt(identitycollection.put(function));
            parcel.writeString(function.changeCustom);
            parcel.writeString(function.formula);
            parcel.writeString(function.action);
            parcel.writeString(function.className);
            parcel.writeString(function.packageName);
            parcel.writeString(function.key);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Function getParcel()
    {
        return function$$0;
    }

    public static final Parcelable.Creator<Function$$Parcelable> CREATOR = new Parcelable.Creator<Function$$Parcelable>() {

        @Override
        public Function$$Parcelable createFromParcel(Parcel parcel1)
        {
            // A new collection for each read mirrors writeToParcel, so the key numbering matches.
            return new Function$$Parcelable(read(parcel1, new IdentityCollection()));
        }

        @Override
        public Function$$Parcelable[] newArray(int i)
        {
            return new Function$$Parcelable[i];
        }

    };
    private Function function$$0;
    public static Function read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i))
        {
            // A key that is only reserved belongs to an object still being built, which read
            // cannot hand back, so it throws.
            if (identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (Function)identitycollection.get(i);
        }
        // Reserves a slot and fills it with the empty Function before any fields are read.
        int j = identitycollection.reserve();
        Function function = new Function();
        identitycollection.put(j, function);
        function.changeCustom = parcel.readString();
        function.formula = parcel.readString();
        function.action = parcel.readString();
        function.className = parcel.readString();
        function.packageName = parcel.readString();
        function.key = parcel.readString();
        // Files the finished object under the key taken from the parcel, so a later bare key
        // returns it.
        identitycollection.put(i, function);
        return function;
    }


}
