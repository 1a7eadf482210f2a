/*
 * Reads and writes typed values on a Parcel and adds a field layer on top, where each field starts
 * with an int size and an int id. beginField writes zero as a size placeholder, and closeField
 * later patches in the field's byte length, header included, so seekField can hop from header to
 * header. Sub-streams share the parent's parcel and caches but work within their own start and end
 * range.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.util.ObjectMap;

import java.lang.reflect.Method;

public final class ParcelStream extends ParcelStreamBase {

	public final int startPosition;
	public final int endPosition;
	public final Parcel parcel;
	public final SparseIntArray offsets = new SparseIntArray();
	public int position;
	public final String prefix;
	public int currentFieldId = -1;
	public int currentFieldValue = -1;

	/**
	 * Covers the parcel from its current data position up to its data size, with fresh empty
	 * caches.
	 */
	public ParcelStream(Parcel parcel) {
		this(parcel,
				parcel.dataPosition(),
				parcel.dataSize(),
				"",
				(ObjectMap<String, Method>)new ObjectMap<String, Method>(),
				(ObjectMap<String, Method>)new ObjectMap<String, Method>(),
				(ObjectMap<String, Class>)new ObjectMap<String, Class>());
	}

	public ParcelStream(Parcel parcel, int startPosition, int endPosition, String prefix,
			ObjectMap<String, Method> readCache, ObjectMap<String, Method> writeCache,
			ObjectMap<String, Class> fieldClasses) {
		super(readCache, writeCache, fieldClasses);
		this.parcel = parcel;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.position = startPosition;
		this.prefix = prefix;
	}

	@Override
	public final boolean readBoolean() {
		return parcel.readInt() != 0;
	}

	@Override
	public final byte[] readByteArray() {
		int n = parcel.readInt();
		// A length of -1, which writeByteArray writes for null, reads back as null.
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		parcel.readByteArray(b);
		return b;
	}

	@Override
	public final CharSequence readCharSequence() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
	}

	@Override
	public final  boolean seekField(int id) {
		// Skips whole fields until it reaches one with the wanted id. Ids are compared as decimal
		// strings, so 10 sorts before 9: seeking 9 past field 10 keeps going, while seeking 10
		// after reaching 9 stops with false.
		while (position < endPosition) {
			if (currentFieldValue == id) {
				return true;
			}
			if (String.valueOf(currentFieldValue).compareTo(String.valueOf(id)) > 0) {
				return false;
			}
			// After the size and id are read below, the data position sits at that field's
			// content.
			parcel.setDataPosition(position);
			// total field size
			final int size = parcel.readInt();
			// field id (type)
			currentFieldValue = parcel.readInt();
			// move to next field
			position += size;
			continue;
		}
		return currentFieldValue == id;
	}

	@Override
	public final int readInt() {
		return this.parcel.readInt();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends Parcelable> T readParcelable() {
		// Parcelables are created with this class's class loader.
		return (T)this.parcel.readParcelable(ParcelStream.class.getClassLoader());
	}

	@Override
	public final String readString() {
		return this.parcel.readString();
	}

	@Override
	public final void beginField(int fieldId) {
		// Any open field is closed first, so fields in one stream are written one after another,
		// never nested.
		closeField();

		currentFieldId = fieldId;
		// A repeated id replaces its stored start offset.
		offsets.put(fieldId, this.parcel.dataPosition());
		// size placeholder, filled in by closeField()
		writeInt(0);
		// write id (type)
		writeInt(fieldId);
	}

	@Override
	public final ParcelStream createSubStream() {
		// The sub-stream starts at the current data position. It ends at the parent's endPosition
		// if the parent has not moved from its start, otherwise at the parent's position.
		return (ParcelStream) new ParcelStream(parcel, this.parcel.dataPosition(), position == startPosition ? endPosition : position,
				prefix + "  ", readMethods, writeMethods, classes);
	}

	@Override
	public final void writeBoolean(boolean value) {
		this.parcel.writeInt(value ? 1 : 0);
	}

	@Override
	public final void writeByteArray(byte[] arrayOfByte) {
		if (arrayOfByte != null) {
			this.parcel.writeInt(arrayOfByte.length);
			this.parcel.writeByteArray(arrayOfByte);
		} else {
			this.parcel.writeInt(-1);
		}
	}

	@Override
	public final void writeCharSequence(CharSequence value) {
		TextUtils.writeToParcel(value, this.parcel, 0);
	}

	@Override
	public final void writeInt(int value) {
		this.parcel.writeInt(value);
	}

	@Override
	public final void writeParcelable(Parcelable value) {
		this.parcel.writeParcelable(value, 0);
	}

	@Override
	public final void writeString(String value) {
		this.parcel.writeString(value);
	}

	/**
	 * Writes the size of the last field into its placeholder.
	 */
	public final void closeField() {
		// currentFieldId is not reset, so a second call re-measures the same field up to the
		// current position. For example, a header at 100 followed by one int ends at 112, so 12 is
		// written at 100 and the position returns to 112.
		if (currentFieldId >= 0) {
			final int fieldStart = this.offsets.get(currentFieldId);
			int fieldEnd = this.parcel.dataPosition();
			this.parcel.setDataPosition(fieldStart);
			this.parcel.writeInt(fieldEnd - fieldStart);
			this.parcel.setDataPosition(fieldEnd);
		}
	}
}
