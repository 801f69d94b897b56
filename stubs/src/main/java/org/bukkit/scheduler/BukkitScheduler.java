// Stand-in for the Minecraft server: the Bukkit scheduler, not the real server. Time passes only through
// tick, 20 ticks a second; a task that throws is printed and keeps its schedule.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<>();
	private int lastId;
	private long currentTick;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, -1);
	}

	/** Runs the task after delay ticks (at the next tick for 0), then every period ticks. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, plugin, task, currentTick + Math.max(delay, 1), period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.removeIf(task -> task.id == id);
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (task.nextRun > currentTick || !tasks.contains(task))
					continue;
				if (task.period < 0)
					tasks.remove(task);
				else
					task.nextRun += Math.max(task.period, 1);
				try {
					task.runnable.run();
				} catch (Throwable e) {
					Bukkit.getServer().log("Task #" + task.id + " threw " + e);
				}
			}
		}
	}

	private static final class Task {
		final int id;
		final Plugin plugin;
		final Runnable runnable;
		long nextRun;
		final long period;

		Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextRun = nextRun;
			this.period = period;
		}
	}
}
