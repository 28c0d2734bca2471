/*
 * Wraps the Bukkit scheduler so every helper first checks whether the plugin is disabling; if it
 * is, the callback runs at once on the calling thread and any delay or interval is ignored,
 * otherwise it is scheduled as the method name says. The timer helpers therefore run the callback
 * only once during disable, not repeatedly.
 */
package com.lorsanor.core.utilities.general;

import com.lorsanor.core.plugin.Hexa;

import org.bukkit.scheduler.BukkitTask;

public class Tasks {

    public static void run(Hexa plugin, Tasks.Callable runnable) {
        if (plugin.isDisabling()) {
            runnable.call();
            return;
        }
        plugin.getServer().getScheduler().runTask(plugin, runnable::call);
    }

    public static void runAsync(Hexa plugin, Tasks.Callable runnable) {
        if (plugin.isDisabling()) {
            runnable.call();
            return;
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, runnable::call);
    }

    public static void runLater(Hexa plugin, Tasks.Callable runnable, long delay) {
        if (plugin.isDisabling()) {
            runnable.call();
            return;
        }
        // delay is in server ticks, as Bukkit's runTaskLater takes it.
        plugin.getServer().getScheduler().runTaskLater(plugin, runnable::call, delay);
    }

    /**
     * The only helper that returns its task; it returns null when the callback already ran because
     * the plugin is disabling, so callers that cancel the task must check for null.
     */
    public static BukkitTask runAsyncLater(Hexa plugin, Tasks.Callable runnable, long delay) {
        if (plugin.isDisabling()) {
            runnable.call();
            return null;
        }
        return plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, runnable::call, delay);
    }

    public static void runTimer(Hexa plugin, Tasks.Callable runnable, long delay, long interval) {
        if (plugin.isDisabling()) {
            runnable.call();
            return;
        }
        plugin.getServer().getScheduler().runTaskTimer(plugin, runnable::call, delay, interval);
    }

    public static void runAsyncTimer(Hexa plugin, Tasks.Callable runnable, long delay, long interval) {
        if (plugin.isDisabling()) {
            runnable.call();
            return;
        }
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, runnable::call, delay, interval);
    }

    public interface Callable {
        void call();
    }

}
