// Stand-in for the Paper server API (not the real server): a key under a namespace, such as a plugin's.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * No characters are checked here, where Bukkit throws on an invalid namespace or key.
 */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override public String toString() { return namespace + ":" + key; }
}
