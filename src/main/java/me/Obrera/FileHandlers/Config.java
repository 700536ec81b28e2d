/*
 * Keeps one shared YAML configuration for the plugin's config.yml in the data folder, held in
 * static fields and loaded lazily on first access. getConfig, reloadConfig, loadConfig and
 * saveConfig call one another, so the first getConfig reads the file, copies defaults and writes
 * it straight back. setupConfig fills in the message texts and wait settings only when config.yml
 * does not exist yet, so values an admin has already edited are never overwritten.
 */
package me.Obrera.FileHandlers;

import java.io.File;
import java.io.IOException;

import me.Obrera.Main.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config
{
	private static FileConfiguration config = null;
	private static File configFile = null;

	public static void loadConfig()
	{
		getConfig().options().copyDefaults(true);
		saveConfig();

	}

	public static FileConfiguration getConfig()
	{
		// Null only before the first load. reloadConfig assigns config before it calls loadConfig,
		// so the nested getConfig there returns at once instead of looping.
		if (config == null)
			reloadConfig();
		return config;
	}

	public static void reloadConfig()
	{
		// The path is fixed once, and Main.get() must already return the enabled plugin at this
		// point.
		if (configFile == null)
			configFile = new File(Main.get().getDataFolder(), "config.yml");
		config = YamlConfiguration.loadConfiguration(configFile);
		loadConfig();
	}

	public static void saveConfig()
	{
		// Nothing is written until a configuration has been loaded.
		if (config == null || configFile == null)
			return;
		try
		{
			config.save(configFile);
		} catch (IOException e)
		{
			
		}

	}

	public static void setupConfig()
	{
		File file = new File(Main.get().getDataFolder(), "config.yml");

		// getConfig's first load saves config.yml itself, so the existence check has to come
		// before it.
		if (!file.exists())
		{
			FileConfiguration config = getConfig();
			try
			{
				config.set("Messages.Invalid", "&cInvalid /warp usage");
				config.set("Messages.Invalid1", "&7/warp set [warpName] - Set a warp");
				config.set("Messages.Invalid2", "&7/warp delete [warpName] - Delete a warp");
				config.set("Messages.Invalid3", "&7/warp [warpName] - Warp");
				config.set("Messages.Invalid4", "&7/warp list - List your warps");
				config.set("Messages.Invalid5", "&cInvalid /go usage");
				config.set("Messages.Invalid6", "&7/go set [warpName] - Set a warp");
				config.set("Messages.Invalid7", "&7/go delete [warpName] - Delete a warp");
				config.set("Messages.Invalid8", "&7/go [warpName] - Warp");
				config.set("Messages.Invalid9", "&7/go list - List your warps");
				
				config.set("Messages.Error", "&cYou have too many warps set!");
				config.set("Messages.Error1", "&cYou already have a warp with this name!");
				config.set("Messages.Error2", "&cWarp not found!");
				
				config.set("Messages.WarpSet", "&7You have set the warp '{warp}'.");
				config.set("Messages.Warped", "&7You have warped to '{warp}'.");
				config.set("Messages.WarpDelete", "&7You have deleted '{warp}'.");
				config.set("Messages.WarpList", "&7***Warp List ({warps}/{max})***");
				config.set("Messages.WarpListColor", "&7");
				
				config.set("Wait-If-Players-Nearby", true);
				config.set("Wait-Length-In-Seconds", 10);
				config.set("Wait-Player-Radius", 15);
				config.set("Messages.WaitMessage", "&7There are players nearby! You will be warped in {time} seconds!");
				config.set("Messages.WaitCancelled", "&7Teleportation has been cancelled!");
				config.save(file);
			} catch (Exception e)
			{
			}
		}
		loadConfig();
	}
}
