// Stand-in for CraftBukkit's scheduled task (the server side of org.bukkit.scheduler.BukkitTask).
package org.bukkit.craftbukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

class CraftTask implements BukkitTask {

    private final int id;
    private final Plugin plugin;
    final Runnable task;
    final boolean sync;
    /** Ticks between runs, -1 for a task that runs once. */
    final long period;
    long nextRun;
    volatile boolean cancelled;

    CraftTask(int id, Plugin plugin, Runnable task, boolean sync, long period, long nextRun) {
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.sync = sync;
        this.period = period;
        this.nextRun = nextRun;
    }

    int getTaskId() {
        return id;
    }

    Plugin getOwner() {
        return plugin;
    }
}
