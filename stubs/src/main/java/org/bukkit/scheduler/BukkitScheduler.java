// Stand-in for the Bukkit API's scheduler: a tick count and the tasks waiting for theirs. Time only
// passes when the stand-in server advances it.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private long tick;
	private final List<Long> dueTicks = new ArrayList<Long>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();

	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay)
	{
		dueTicks.add(tick + Math.max(delay, 0));
		tasks.add(task);
	}

	/**
	 * Lets the ticks pass, running each task as its tick comes, earliest first.
	 */
	public void advance(long ticks)
	{
		long end = tick + ticks;
		while (true)
		{
			int next = -1;
			for (int i = 0; i < dueTicks.size(); i++)
				if (dueTicks.get(i) <= end && (next < 0 || dueTicks.get(i) < dueTicks.get(next)))
					next = i;
			if (next < 0)
				break;
			tick = dueTicks.remove(next);
			tasks.remove(next).run();
		}
		tick = end;
	}
}
