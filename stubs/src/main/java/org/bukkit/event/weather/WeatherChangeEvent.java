// Stand-in for the Paper server API (not the real server): a world's weather is about to change.
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class WeatherChangeEvent extends Event implements Cancellable {
    /**
     * Only NATURAL exists here; Paper's enum has more causes.
     */
    public enum Cause { NATURAL }

    private final World world;
    private final boolean storm;
    private final Cause cause;

    public WeatherChangeEvent(World world, boolean storm, Cause cause) {
        this.world = world;
        this.storm = storm;
        this.cause = cause;
    }

    public World getWorld() { return world; }
    public boolean toWeatherState() { return storm; }
    public Cause getCause() { return cause; }
}
