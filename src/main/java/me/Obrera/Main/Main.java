/*
 * Acts as the plugin entry point. It stores itself as a static instance, then prepares config.yml,
 * the player-file cache and the users folder, and finally constructs the command and listener
 * objects.
 */
package me.Obrera.Main;

import java.io.File;
import java.util.ArrayList;

import me.Obrera.Commands.Go;
import me.Obrera.Commands.Suicide;
import me.Obrera.Commands.Warp;
import me.Obrera.FileHandlers.Config;
import me.Obrera.FileHandlers.PlayerUtils;
import me.Obrera.Listeners.Events;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
	private static Main instance;

	private PlayerUtils playerUtils;

	public static ArrayList<String> waiting = new ArrayList<String>();

	public void onEnable()
	{
		// This must come first because Config and Events reach the plugin through Main.get().
		instance = this;
		Config.setupConfig();
		this.playerUtils = new PlayerUtils(this);
		getDataFolder().mkdir();
		File file = new File(getDataFolder(), "users");
		if (!file.exists())
			file.mkdir();
		// JavaPlugin writes its bundled config.yml only when that file is absent.
		saveDefaultConfig();
		new Warp();
		new Events();
		new Go();
		new Suicide();
	}

	public void onDisable()
	{
	}

	public static Main get()
	{
		return instance;
	}

	public PlayerUtils getPlayerUtils()
	{
		return this.playerUtils;
	}
}
