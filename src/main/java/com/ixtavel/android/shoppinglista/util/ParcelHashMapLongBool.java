/*
 * Holds Long-to-Boolean flags that can travel in a Parcel. writeToParcel writes the entry count,
 * then each key as a long and each value as its string form, and readFromParcel reads that same
 * layout back in order.
 */
package com.ixtavel.android.shoppinglista.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ParcelHashMapLongBool implements Parcelable {
	
    public static final Parcelable.Creator CREATOR = new ParcelHashMapLongBoolCreator();
    
    private HashMap flags = new HashMap();
    
    public ParcelHashMapLongBool () {
    }
    
    public ParcelHashMapLongBool(Parcel in) {
        readFromParcel(in);
    }
    
    public Boolean getFlag( Long key ) {
    	return (Boolean) flags.get(key);
    }
    
    public HashMap getFlags() {
    	return flags;
    }
    
	public void readFromParcel(Parcel parcel) {
		
		int ssize = parcel.readInt();
		for ( int i = 0 ; i < ssize; i++) {
			// Entries are added to whatever the map already holds; parseBoolean yields false for
			// any string other than "true", ignoring case.
			flags.put(parcel.readLong(), Boolean.parseBoolean(parcel.readString()));
		}

	}

	public void putFlag(Long l, Boolean boolean1) {
		flags.put(l, boolean1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(flags.size());
		for ( Object key : flags.keySet() ) {
			// Each key and value must be non-null, since unboxing the key or calling toString on
			// the value would throw otherwise.
			parcel.writeLong((Long) key);
			parcel.writeString(((Boolean) flags.get(key)).toString());
		}
	}

}
