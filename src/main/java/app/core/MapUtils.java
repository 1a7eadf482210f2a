/*
 * Static helpers for ProtoMap values that arrive typed as Object.
 */
package app.core;

import java.util.Map;

public final class MapUtils {
    /**
     * Returns the first map unchanged when the second is empty. Otherwise it puts all entries of
     * the second into the first, modifying the first in place if it is mutable and using a mutable
     * copy if it is not.
     */
    public static final ProtoMap merge(Object other, Object self) {
        ProtoMap thisMap = (ProtoMap) other;
        ProtoMap otherMap = (ProtoMap) self;
        if (otherMap.isEmpty()) {
            return thisMap;
        }
        ProtoMap result = thisMap.mutable ? thisMap : thisMap.mutableCopy();
        result.checkMutable();
        if (!otherMap.isEmpty()) {
            result.putAll(otherMap);
            return result;
        }
        return result;
    }

    public static final void checkEntries(Object other, Object self) {
        ProtoMap thisMap = (ProtoMap) other;
        EntryMetadata checker = (EntryMetadata) self;
        if (thisMap.isEmpty()) return;
        Object entry = thisMap.entrySet().iterator().next();
        Map.Entry castEntry = (Map.Entry) entry;
        Object key = castEntry.getKey();
        Object value = castEntry.getValue();
        throw null;
    }

    /**
     * True when the map's mutable flag is false.
     */
    public static final boolean isImmutable(Object other) {
        ProtoMap thisMap = (ProtoMap) other;
        return !thisMap.mutable;
    }
}
