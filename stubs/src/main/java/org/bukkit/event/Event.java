// Stand-in for the Paper server API (not the real server): something that happened, told to the listeners. A
// Cancellable event keeps its cancelled flag here.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
