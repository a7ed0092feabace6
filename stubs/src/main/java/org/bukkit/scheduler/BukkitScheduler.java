// Stand-in for the Bukkit API: tasks that plugins hand to the server's thread.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	/** The task runs on the server's thread, when it next runs its tasks. */
	public void runTask(JavaPlugin plugin, Runnable task) {
		tasks.add(task);
	}

	public void runPending() {
		for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
			task.run();
		}
	}
}
