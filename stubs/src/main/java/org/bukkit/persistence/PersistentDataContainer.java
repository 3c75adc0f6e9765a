// Stand-in for the Paper server API (not the real server): values stored on an item under keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    /** The value under the key when it is of that kind, else null. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // A value of another kind gives null here; Paper throws IllegalArgumentException.
        Object v = values.get(key);
        return type.type().isInstance(v) ? type.type().cast(v) : null;
    }
}
