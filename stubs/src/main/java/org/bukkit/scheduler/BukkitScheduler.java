// Stand-in for the Bukkit server API: runs delayed tasks on the server's thread when their tick comes.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(Plugin plugin, Runnable task, long due) {
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private long tick;
    private int lastId;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, tick + delay));
        return ++lastId;
    }

    /** Moves on tick by tick until no task is left; a task that throws is logged and the rest go on. */
    public void runDueTasks() {
        while (!tasks.isEmpty()) {
            tick++;
            for (Task task : new ArrayList<Task>(tasks)) {
                if (task.due() <= tick) {
                    tasks.remove(task);
                    try {
                        task.task().run();
                    } catch (RuntimeException ex) {
                        task.plugin().getLogger().log(Level.WARNING, "A task threw an exception", ex);
                    }
                }
            }
        }
    }
}
