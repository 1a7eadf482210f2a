/*
 * Iterates an ArrayBackedMap by walking its indexed entries list first and then the overflow map's
 * entry set, tracking the list index in position. remove deletes from whichever part the last next
 * call came from.
 */
package app.core;

import java.util.Iterator;

public final class EntryIterator implements Iterator {

    public final ArrayBackedMap owner;
    public int position;
    public boolean hasPending;
    public Iterator entryIter;

    public EntryIterator(ArrayBackedMap owner) {
        this.owner = owner;
        // Starts at -1 so that the first next reads index 0.
        position = -1;
    }

    public final Iterator getEntryIter() {
        // The overflow iterator is created on first use and then reused, so the overflow map is
        // walked only once.
        if (entryIter == null) {
            entryIter = owner.overflow.entrySet().iterator();
        }
        return entryIter;
    }

    @Override
    public final boolean hasNext() {
        return position + 1 < owner.entries.size() ||
                !owner.overflow.isEmpty() &&
                        getEntryIter().hasNext();
    }

    @Override
    public final Object next() {
        hasPending = true;
        int next = position + 1;
        position = next;
        // Once position passes the list size, calls fall through to the overflow iterator. With 2
        // list entries, for example, the third next reads from the overflow map.
        return next < owner.entries.size()
                ? owner.entries.get(position)
                : getEntryIter().next();
    }

    @Override
    public final void remove() {
        if (!hasPending) {
            throw new IllegalStateException("remove() was called before next()");
        }
        hasPending = false;
        ArrayBackedMap founder = owner;
        int i = ArrayBackedMap.sizeHint;
        founder.checkMutable();
        if (position < owner.entries.size()) {
            // The post-decrement removes at the current index and then steps back one, so the
            // following next reads that same index again.
            owner.removeAt(position--);
        } else {
            getEntryIter().remove();
        }
    }
}
