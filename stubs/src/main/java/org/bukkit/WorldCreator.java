// Stand-in for the Paper server API (not the real server): what a new world is made from.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;
    private World.Environment environment = World.Environment.NORMAL;
    private boolean structures = true;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }

    public WorldCreator generator(ChunkGenerator g) { generator = g; return this; }

    public WorldCreator environment(World.Environment e) { environment = e; return this; }

    public WorldCreator generateStructures(boolean s) { structures = s; return this; }

    /**
     * Only the name is used in this stub; the generator, environment and structures are kept but
     * never read.
     */
    public World createWorld() { return Bukkit.createWorld(this); }
}
