// Stand-in for the Paper server API (not the real server): runs tasks by tick, in the order they were
// scheduled; a task is never run in the tick it was scheduled in.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTask(JavaPlugin plugin, Runnable r) { return runTaskTimer(plugin, r, 1, 0); }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable r, long delay) { return runTaskTimer(plugin, r, delay, 0); }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable r, long delay, long period) {
        BukkitTask t = new BukkitTask(r, now + Math.max(1, delay), Math.max(0, period));
        tasks.add(t);
        return t;
    }

    /** The next tick: each task that is due runs; a task that throws is reported and the others go on. */
    public void tick() {
        now++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.isCancelled() || t.due > now) continue;
            try {
                t.run.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().out.println("[server] A task threw " + e);
                e.printStackTrace();
            }
            if (t.period > 0) t.due += t.period;
            else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
