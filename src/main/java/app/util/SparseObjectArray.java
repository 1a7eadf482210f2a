package app.util;

/**
 * SparseArrays map integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices. Keys are not auto-boxed and no extra
 * entry object is created for each mapping.
 * 
 * <p>Note that this container keeps its mappings in an array data structure,
 * using a binary search to find keys. Adds may require inserting
 * entries in the array.</p>
 * 
 * <p>It is possible to iterate over the values in this container using
 * {@link #valueAt(int)} with indices from 0 to {@link #size()} - 1. The values
 * are returned in ascending order of their keys.</p>
 */
public final class SparseObjectArray<E> implements Cloneable {
    /**
     * Marker stored in a value slot to show a removed mapping. get, insert and gc compare against
     * it by identity.
     */
    public static final Object DELETED = new Object();
    /**
     * When true, size, valueAt and the growing paths call gc first, so indices count only live
     * entries.
     */
    public boolean garbage = false;

    /**
     * Creates a new SparseArray containing no mappings.
     */
	public SparseObjectArray() {
        // Picks the first size of the form 2^shift - 12 that is at least 40. That is 52, so the
        // arrays start with 52 / 4 = 13 slots.
        int initialCapacity = 40;
        for (int shift = 4; shift < 32; shift++) {
            int ideal = (1 << shift) - 12;
            if (40 <= ideal) {
                initialCapacity = ideal;
                break;
            }
        }
    	
    	int n = initialCapacity / 4;

        mKeys = new int[n];
        mValues = new Object[n];
    }

    /**
     * @return the number of elements in this array.
     */
    public final int size() {
        if (garbage)
            gc();

        return mSize;
    }

    /**
     * @return The designated value at the specified <code>index</code>.
     *  Sorted in ascending order by keys.
     */
    @SuppressWarnings("unchecked")
	public final E valueAt(int paramInt) {
        if (garbage)
            gc();

        return (E)mValues[paramInt];
    }

    
    /**
     * @param key The key of the mapping.
     * @param valueIfKeyNotFound The value returned if the key is not mapped.
     * @return The value that the specified key is mapped to, or
     *  valueIfKeyNotFound if there is no mapping for the key.
     */
	public final Object get(int key, Integer valueIfKeyNotFound) {
        // get does not compact. A DELETED value is treated as absent instead.
        int valueIndex = java.util.Arrays.binarySearch(mKeys, 0, mSize, key);

        if (valueIndex >= 0 && mValues[valueIndex] != DELETED)                
            return mValues[valueIndex];        
        else
            return valueIfKeyNotFound;
    }


    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there was one.
     * 
     * @param key The key of the new mapping.
     * @param value The value of the new mapping.
     */
    final public void put(int key, E value) {
        int i = mSize;

        // Appending is only valid when key is larger than the last key. Otherwise insert finds the
        // position, so mKeys[0..mSize) stays strictly ascending.
        if (i != 0 && key <= mKeys[i - 1]) {
        	insert(key, value);
        	return;
        }
        
        // Compacting before growing may free enough room to avoid the reallocation.
        if (garbage && i >= mKeys.length) {
            gc();
            i = mSize;
        }


        if (i >= mKeys.length) {
            // Grow to the next ideal array size.
            int capacity = (i + 1) * 4;
            // Example: with 13 full slots, (13 + 1) * 4 = 56 rounds up to 116, giving 29 slots.
            // Growing from 29 gives 120, which rounds to 244, or 61 slots.
            for (int shift = 4; shift < 32; shift++) {
                int ideal = (1 << shift) - 12;
                if (capacity <= ideal) {
                    capacity = ideal;
                    break;
                }
            }
            int n = capacity / 4;

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy( mKeys, 0, nkeys, 0, mKeys.length );
            System.arraycopy( mValues, 0, nvalues, 0, mValues.length );

            mKeys = nkeys;
            mValues = nvalues;
        }

        mKeys[i] = key;
        mValues[i] = value;
        mSize = i + 1;
    }
    
	public final void insert(int key, E value) {
    	// A negative result is read as the complement of the insertion point.
    	int index = java.util.Arrays.binarySearch(mKeys, 0, mSize, key);

        if (index >= 0) {
            mValues[index] = value;
        } else {
            index = ~index;

            // A deleted slot at the insertion point can be reused in place. Its old key is larger
            // and the previous key is smaller, so order holds without shifting.
            if (index < mSize && mValues[index] == DELETED) {
                mKeys[index] = key;
                mValues[index] = value;
                return;
            }

            if (garbage && mSize >= mKeys.length) {
                gc();

                // Search again because indices may have changed.
                index = ~java.util.Arrays.binarySearch(mKeys, 0, mSize, key);
            }

            if (mSize >= mKeys.length) {
                // Grow to the next ideal array size.
                int capacity = (mSize + 1) * 4;
                for (int shift = 4; shift < 32; shift++) {
                    int ideal = (1 << shift) - 12;
                    if (capacity <= ideal) {
                        capacity = ideal;
                        break;
                    }
                }
                int n = capacity / 4;

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy( mKeys, 0, nkeys, 0, mKeys.length );
                System.arraycopy( mValues, 0, nvalues, 0, mValues.length );

                mKeys = nkeys;
                mValues = nvalues;
            }

            // Shifts the tail one slot right to open index. n is 0 when the key goes at the end.
            int n = mSize - index;
            if (n != 0) {
                System.arraycopy(mKeys, index, mKeys, index + 1, n);
                System.arraycopy(mValues, index, mValues, index + 1, n);
            }

            mKeys[index] = key;
            mValues[index] = value;
            mSize++;
        }
    }
    
	@Override
    public final String toString() {
     	if (size() <= 0)
    		return "{}";
    		
        // 28 characters per entry is only a starting estimate; the builder grows as needed.
        StringBuilder buffer = new StringBuilder( mSize * 28 );
        buffer.append( '{' );
        for( int idx = 0; idx < mSize; idx++ ) {
            if (idx > 0) 
                buffer.append( ", " );

            if (garbage)
                gc();

            buffer.append( mKeys[idx] );
            buffer.append( '=' );
            Object value = valueAt(idx);
            // A map holding itself is printed as a label instead of recursing into its own
            // toString.
            if ( value != this)
                buffer.append( value );
            else
                buffer.append( "(this Map)" );
        }
        buffer.append( '}' );
        return buffer.toString();
    }

    @SuppressWarnings("unchecked")
	@Override
    public final SparseObjectArray<E> clone() {
        SparseObjectArray<E> clone = null;
        try {
            clone = (SparseObjectArray<E>) super.clone();

            // The arrays are copied so the clone can change independently. The value objects
            // themselves are shared.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            // Can't happen since we implement Cloneable.
            throw new AssertionError(cnse);
        }

        return clone;
    }

    /**
     * Compacts the arrays by dropping the entries marked as deleted.
     */
    public final void gc() {
        // Compacts in place, keeping key order. o is the next write position and never passes i.
        int n = mSize;
        int o = 0;
        int[] keys = mKeys;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clearing the old slot drops a reference that would otherwise linger past
                    // mSize.
                    values[i] = null;
                }

                o++;
            }
        }

        garbage = false;
        mSize = o;
    }
   
    public Object[] mValues;
    public int[] mKeys;
    /**
     * Only mKeys[0..mSize) and mValues[0..mSize) are meaningful; the arrays may be longer.
     */
    public int mSize;
}
