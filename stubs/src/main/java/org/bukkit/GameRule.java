// Stand-in for the Paper server API (not the real server): one game rule of a world, by name.
package org.bukkit;

public record GameRule<T>(String name) {}
