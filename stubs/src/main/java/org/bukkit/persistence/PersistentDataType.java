// Stand-in for the Paper server API (not the real server): the kind of a value stored on an item.
package org.bukkit.persistence;

public record PersistentDataType<P, C>(Class<C> type) {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
}
