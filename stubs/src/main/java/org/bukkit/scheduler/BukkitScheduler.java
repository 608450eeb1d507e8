package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit server API: queues tasks, and the host runs them on its next tick.
 */
public class BukkitScheduler {
    private final List<Runnable> queued = new ArrayList<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        queued.add(task);
    }

    /**
     * Tasks queued while the tick runs wait for the next one.
     */
    public void tick() {
        List<Runnable> due = new ArrayList<>(queued);
        queued.clear();
        due.forEach(Runnable::run);
    }
}
