package me.Obrera.Listeners;

import me.Obrera.Main.Main;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class Events implements Listener
{
	/**
	 * Each instance registers itself, and Main.get() must already be set.
	 */
	public Events()
	{
		Bukkit.getPluginManager().registerEvents(this, Main.get());
	}
}
