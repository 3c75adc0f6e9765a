// Stand-in for the Paper server API (not the real server): what fills new chunks; here worlds start empty.
package org.bukkit.generator;

/**
 * This has no methods, unlike Paper's generator.
 */
public abstract class ChunkGenerator {}
