// Stand-in for the Bukkit API's runnable task.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable
{
	/**
	 * Runs this task once, after the given number of ticks (20 to a second).
	 */
	public void runTaskLater(JavaPlugin plugin, long delay)
	{
		plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
	}
}
