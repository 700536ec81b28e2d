// Stand-in for the Bukkit API's server: what the plug-in and the stand-in's own types ask of it.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server
{
	Collection<? extends Player> getOnlinePlayers();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	/**
	 * The world of that name, or null when there is none.
	 */
	World getWorld(String name);
}
