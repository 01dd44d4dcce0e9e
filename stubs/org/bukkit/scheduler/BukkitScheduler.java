// Stand-in for the Bukkit server API: tasks run on the ticks that the host
// advances; async work runs in order on one thread beside them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<BukkitTask>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "async");
        thread.setDaemon(true);
        return thread;
    });
    private long tick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        async.submit(runnable);
        return new BukkitTask(runnable, -1, 0);
    }

    /** Advances the server by that many ticks (20 a second), running the tasks due on each. */
    public void tick(long ticks) {
        for (long n = 0; n < ticks; n++) {
            tick++;
            for (BukkitTask task : new ArrayList<BukkitTask>(tasks)) {
                if (task.cancelled || task.due != tick) continue;
                task.runnable.run();
                if (task.period > 0) task.due += task.period; else task.cancel();
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    /** Waits for the async work handed in so far. */
    public void awaitAsync() {
        try {
            async.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
