/*
 * Growable list backed by an Object array; size counts the slots in use, and the array may be
 * longer. Each change calls ensureMutable first and increments modCount. Index checks use size,
 * not the array length, and the shared EMPTY instance is made immutable when the class loads.
 */
package app.core;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ObjectArrayList extends AbstractLazyList
        implements RandomAccess {

    public static final ObjectArrayList EMPTY = new ObjectArrayList(0, new Object[0]);

    static {
        // Freezes the shared empty list right after it is created, so changes to EMPTY go through
        // ensureMutable.
        EMPTY.isMutable = false;
    }

    public Object[] array;
    public int size;

    /**
     * The given array is used as is, not copied; size must not exceed its length, or get can read
     * past it.
     */
    public ObjectArrayList(int size, Object[] array) {
        this.array = array;
        this.size = size;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final Object set(int index, Object element) {
        ensureMutable();
        checkIndex(index);
        Object value = array[index];
        array[index] = element;
        modCount++;
        return value;
    }

    @Override
    public final void add(int index, Object element) {
        ensureMutable();
        // Unlike checkIndex, this accepts index equal to size, which appends.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(androidx.fragment.app.u0_2.a("Index:", index, ", Size:", size));
        }
        if (size < array.length) {
            System.arraycopy(array, index, array, index + 1, size - index);
        } else {
            // When full, copies into a new array sized by a_2.a in two pieces, leaving a gap at
            // index for the new element.
            Object[] newArray = new Object[androidx.activity.result.a_2.a(size, 3, 2, 1)];
            System.arraycopy(array, 0, newArray, 0, index);
            System.arraycopy(array, index, newArray, index + 1, size - index);
            this.array = newArray;
        }
        array[index] = element;
        size++;
        modCount++;
    }

    @Override
    public final Object remove(int index) {
        ensureMutable();
        checkIndex(index);
        Object value = array[index];
        // Removing the last element needs no shift.
        if (index < size - 1) {
            System.arraycopy(array, index + 1, array, index, size - index - 1);
        }
        size--;
        modCount++;
        return value;
    }

    @Override
    public final boolean add(Object element) {
        ensureMutable();
        if (size == array.length) {
            // Grows to size * 3 / 2 + 1; for example, 10 becomes 16, and the + 1 lets an empty
            // array grow to 1.
            this.array = Arrays.copyOf(array, (size * 3) / 2 + 1);
        }
        array[size++] = element;
        modCount++;
        return true;
    }

    @Override
    public final ResizableList copyWithCapacity(int capacity) {
        // Arrays.copyOf pads a larger capacity with nulls, and the new list owns its own array; a
        // capacity below size throws.
        if (capacity < size) {
            throw new IllegalArgumentException();
        }
        Object[] newArray = Arrays.copyOf(array, capacity);
        return new ObjectArrayList(size, newArray);
    }

    @Override
    public final Object get(int index) {
        checkIndex(index);
        return array[index];
    }

    /**
     * Valid indices run from 0 to size - 1, whatever the array length.
     */
    public final void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(androidx.fragment.app.u0_2.a("Index:", index, ", Size:", size));
        }
    }
}
