// Stand-in for CraftBukkit's scheduled task (the server side of org.bukkit.scheduler.BukkitTask).
package org.bukkit.craftbukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

class CraftTask implements BukkitTask {

    private final CraftScheduler scheduler;
    private final int id;
    private final Plugin plugin;
    final Runnable task;
    final boolean sync;
    /** Ticks between runs, -1 for a task that runs once. */
    final long period;
    long nextRun;
    volatile boolean cancelled;

    CraftTask(CraftScheduler scheduler, int id, Plugin plugin, Runnable task, boolean sync, long period, long nextRun) {
        this.scheduler = scheduler;
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.sync = sync;
        this.period = period;
        this.nextRun = nextRun;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return plugin;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }
}
