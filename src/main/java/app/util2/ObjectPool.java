/*
 * Keeps a fixed-capacity stack of distinct objects in an array slot and a fill count. add pushes
 * an object if it is not already present and there is room, and pop takes back the most recently
 * added one. As a ResultCallback, accept hands the current count to the PoolItem it receives.
 */
package app.util2;

import app.core.PoolItem;
import app.core.PoolSource;
import app.core.ResultCallback;

public class ObjectPool implements ResultCallback {
    public final Object items;
    /**
     * Number of filled slots from index 0; pop and add work at this end.
     */
    public int count = 0;

    @Override
    public final void accept(Object o) {
        ((PoolItem) o).handle(this.count);
    }

    /**
     * Returns false when the pool is full, and throws when the same instance is already present.
     */
    public boolean add(Object obj) {
        boolean flag = false;
        boolean z = false;
        for (int i = 0; i < this.count; i = i + 1) {
            // Identity comparison, so an equal but distinct object is still accepted.
            if (((Object[]) items)[i] == obj) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            if (this.count < ((Object[]) items).length) {
                ((Object[]) items)[this.count] = obj;
                this.count = this.count + 1;
                z = true;
            }
            return z;
        }

        throw new IllegalStateException("Already in the pool!");
    }

    public ObjectPool(int i) {
        // A size of 0 or less throws instead of creating an array that could hold nothing.
        if (i > 0) {
            this.items = new Object[i];
        } else {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
    }

    public ObjectPool(PoolSource poolSource, int i) {
        this.items = poolSource;
        this.count = i;

    }

    public Object pop() {
        if (this.count <= 0) {
            return null;
        }
        int i = this.count - 1;
        Object obj = ((Object[]) this.items)[i];
        ((Object[]) this.items)[i] = null;
        this.count = this.count - 1;
        return obj;
    }
}
