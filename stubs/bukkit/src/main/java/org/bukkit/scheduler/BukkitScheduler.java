// Stand-in for the Bukkit API: tasks queued for the main thread, run by the stand-in Server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Runnable> tasks = new ArrayList<>();

    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
    }

    public void runPending() {
        List<Runnable> due = List.copyOf(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }
}
