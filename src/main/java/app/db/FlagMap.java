/*
 * Parcelable map from long keys to boolean flags. writeToParcel writes the entry count, then each
 * key as a long followed by its value as the string "true" or "false", and the Parcel constructor
 * reads that same sequence back in the same order.
 */
package app.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public final class FlagMap implements Parcelable {
    public HashMap<Long, Boolean> flags = new HashMap<>();

    public void putFlag(Long key, Boolean value) {
        flags.put(key, value);
    }

    public static final Creator<FlagMap> CREATOR = new Creator<FlagMap>() {
        @Override
        public FlagMap createFromParcel(Parcel in) {
            return new FlagMap(in);
        }
        @Override
        public FlagMap[] newArray(int size) { return new FlagMap[size]; }
    };

    public FlagMap(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Boolean.parseBoolean turns only "true", in any case, into true; any other string
            // becomes false.
            flags.put(in.readLong(), Boolean.parseBoolean(in.readString()));
        }
    }

    public FlagMap() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.flags.size());
        // Entries go out in HashMap order, which the reader does not depend on; a null key or
        // value throws NullPointerException while writing.
        for(Long key : this.flags.keySet()) {
            parcel.writeLong(key);
            parcel.writeString(this.flags.get(key).toString());
        }
    }
};
