// Stand-in for CraftBukkit's scheduler (the server side of org.bukkit.scheduler.BukkitScheduler).
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks wait in a queue ordered by the tick they are due; the main thread calls heartbeat once a
 * tick, running due sync tasks itself and handing due async tasks to a thread pool.
 */
public class CraftScheduler implements BukkitScheduler {

    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    private final PriorityQueue<CraftTask> pending = new PriorityQueue<>(Comparator.comparingLong((CraftTask task) -> task.nextRun).thenComparingInt(CraftTask::getTaskId));
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Craft Scheduler Thread - " + threads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick = -1;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0L, -1L, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0L, -1L, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L, true);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero or less becomes one here, so a negative period repeats every tick;
        // CraftBukkit turns a period below -1 into -1, which runs the task once.
        return schedule(plugin, task, delay, Math.max(period, 1L), true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(period, 1L), false);
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");

        synchronized (pending) {
            CraftTask task = new CraftTask(ids.incrementAndGet(), plugin, runnable, sync, period, currentTick + Math.max(delay, 0L));
            tasks.put(task.getTaskId(), task);
            pending.add(task);
            return task;
        }
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = tasks.remove(taskId);
        if (task != null) task.cancelled = true;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : new ArrayList<>(tasks.values())) {
            if (task.getOwner().equals(plugin)) cancelTask(task.getTaskId());
        }
    }

    /** Called by the main thread at the start of each tick. */
    public void mainThreadHeartbeat(long tick) {
        List<CraftTask> due = new ArrayList<>();
        synchronized (pending) {
            currentTick = tick;
            while (!pending.isEmpty() && pending.peek().nextRun <= tick) due.add(pending.poll());
        }
        for (CraftTask task : due) {
            if (task.cancelled) continue;
            if (task.sync) run(task);
            else executor.execute(() -> run(task));

            if (task.period > 0) {
                synchronized (pending) {
                    task.nextRun = tick + task.period;
                    if (!task.cancelled) pending.add(task);
                }
            } else {
                tasks.remove(task.getTaskId());
            }
        }
    }

    private void run(CraftTask task) {
        try {
            task.task.run();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Task #" + task.getTaskId() + " for " + task.getOwner().getDescription().getFullName() + " generated an exception", t);
        }
    }

    public void shutdown() {
        executor.shutdown();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
