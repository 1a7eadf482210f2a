/*
 * Memory accessor that reads raw addresses through libcore.io.Memory. Doubles and floats are
 * stored as their long and int bit patterns through the inherited accessors. Byte and boolean
 * writes go through MemoryAccess helpers chosen by the platform byte order.
 */
package app.core;

import libcore.io.Memory;

import sun.misc.Unsafe;

public final class LibcoreMemoryAccessor extends UnsafeMemoryAccessor {
    public LibcoreMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final void copyToArray(long address, byte[] array, long index, long length) {
        // index and length are narrowed to int, so values above Integer.MAX_VALUE wrap.
        Memory.peekByteArray(address, array, (int) index, (int) length);
    }

    @Override
    public final byte getByte(long address) {
        return Memory.peekByte(address);
    }

    @Override
    public final double getDouble(long offset, Object object) {
        // Pairs with putDouble; doubleToLongBits folds every NaN into one canonical pattern, so
        // NaN payloads do not survive a round trip.
        return Double.longBitsToDouble(this.getLong(offset, object));
    }

    @Override
    public final void putDouble(Object object, long offset, double value) {
        putLong(object, offset, Double.doubleToLongBits(value));
    }

    @Override
    public final float getFloat(long offset, Object object) {
        return Float.intBitsToFloat(this.getInt(offset, object));
    }

    @Override
    public final void putFloat(Object object, long offset, float value) {
        // putInt takes its arguments in value, offset, object order, unlike putLong above.
        putInt(Float.floatToIntBits(value), offset, object);
    }

    // Reads the byte out of the aligned int that holds it.
    @Override
    public final boolean getBoolean(long offset, Object object) {
        // Example: offset 5 reads the int at offset 4. Big-endian takes bits 16 to 23, since (~5 &
        // 3) << 3 is 16, while little-endian takes bits 8 to 15. Any nonzero byte counts as true.
        if (MemoryAccess.BIG_ENDIAN) {
            return (byte) (MemoryAccess.ACCESSOR.getInt(~3L & offset, object) >>> (int) (((~offset & 3L) << 3)) & 0xFF) != 0;
        }
        return (byte) (MemoryAccess.ACCESSOR.getInt(~3L & offset, object) >>> (int) (((offset & 3L) << 3)) & 0xFF) != 0;
    }

    @Override
    public final void putBoolean(Object object, long offset, boolean value) {
        if (MemoryAccess.BIG_ENDIAN) {
            // Stores 1 for true and 0 for false.
            MemoryAccess.putByteBigEndian(object, offset, value ? (byte) 1 : (byte) 0);
        } else {
            MemoryAccess.putByteLittleEndian(object, offset, value ? (byte) 1 : (byte) 0);
        }
    }

    @Override
    public final void putByte(Object object, long offset, byte value) {
        if (MemoryAccess.BIG_ENDIAN) {
            MemoryAccess.putByteBigEndian(object, offset, value);
        } else {
            MemoryAccess.putByteLittleEndian(object, offset, value);
        }
    }
}
