// Stand-in for the Paper server API (not the real server): a task on the scheduler, due at a tick and repeating
// every period ticks (none when the period is 0).
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable run;
    long due;
    final long period;
    private boolean cancelled;

    BukkitTask(Runnable run, long due, long period) {
        this.run = run;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
