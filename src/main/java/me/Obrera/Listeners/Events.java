package me.Obrera.Listeners;

import me.Obrera.Main.Main;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class Events implements Listener
{
	/**
	 * Each instance registers itself, and Main.get() must already be set.
	 */
	public Events()
	{
		Bukkit.getPluginManager().registerEvents(this, Main.get());
	}

	/**
	 * Makes the joining player's users/<uuid>.yml, which /warp set and /go set write to.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent e)
	{
		Main.get().getPlayerUtils().getData(e.getPlayer());
	}
}
