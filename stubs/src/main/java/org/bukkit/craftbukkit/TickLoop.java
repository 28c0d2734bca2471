// Stand-in for the server's tick loop (Spigot's MinecraftServer: its main thread and recentTps).
package org.bukkit.craftbukkit;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.craftbukkit.scheduler.CraftScheduler;

/**
 * The main thread: 20 ticks a second, each running the scheduler's due tasks and then the actions
 * posted to it. recentTps holds the 1, 5 and 15 minute averages of the measured tick rate.
 */
public final class TickLoop implements Runnable {

    private static final int SAMPLE_INTERVAL = 100;
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    public final double[] recentTps = {20, 20, 20};

    private final CraftScheduler scheduler;
    private final Queue<Runnable> processQueue = new ConcurrentLinkedQueue<>();
    private final Thread thread = new Thread(this, "Server thread");
    private volatile boolean running = true;

    TickLoop(CraftScheduler scheduler) {
        this.scheduler = scheduler;
        // A server left running must not keep a test's JVM alive.
        thread.setDaemon(true);
    }

    void start() {
        thread.start();
    }

    boolean isMainThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the action on the main thread during the next tick. */
    void post(Runnable action) {
        processQueue.add(action);
    }

    void stop() throws InterruptedException {
        running = false;
        if (!isMainThread()) thread.join();
    }

    @Override
    public void run() {
        long tickCount = 0;
        long tickSection = System.nanoTime();
        long nextTick = tickSection;
        while (running) {
            long now = System.nanoTime();
            if (++tickCount % SAMPLE_INTERVAL == 0) {
                double currentTps = 1E9 / (now - tickSection) * SAMPLE_INTERVAL;
                // Exponential averages whose weights fit 5 s samples over 1, 5 and 15 minutes.
                recentTps[0] = recentTps[0] * 0.92 + currentTps * (1 - 0.92);
                recentTps[1] = recentTps[1] * 0.9835 + currentTps * (1 - 0.9835);
                recentTps[2] = recentTps[2] * 0.9945 + currentTps * (1 - 0.9945);
                tickSection = now;
            }

            scheduler.mainThreadHeartbeat(tickCount);
            // Only the actions posted before this tick began; later ones wait for the next.
            for (int i = processQueue.size(); i > 0; i--) processQueue.poll().run();

            nextTick += TICK_NANOS;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            } else if (wait < -TimeUnit.SECONDS.toNanos(2)) {
                nextTick = System.nanoTime();
            }
        }
    }
}
