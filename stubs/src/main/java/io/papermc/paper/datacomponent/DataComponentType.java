// Stand-in for the Paper server API (not the real server): a kind of data an item can carry.
package io.papermc.paper.datacomponent;

/**
 * Paper's DataComponentType is a keyed interface, not a generic record holding a name.
 */
public record DataComponentType<T>(String name) {}
