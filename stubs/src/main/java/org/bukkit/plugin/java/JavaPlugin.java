// Stand-in for the Bukkit API's plug-in base class: the stand-in server creates the main class from
// plugin.yml, hands it its server, data folder and commands through init, then calls onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin
{
	private Server server;
	private File dataFolder;
	private Map<String, PluginCommand> commands;

	public final void init(Server server, File dataFolder, Map<String, PluginCommand> commands)
	{
		this.server = server;
		this.dataFolder = dataFolder;
		this.commands = commands;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	/**
	 * The command of that name from plugin.yml, or null when plugin.yml declares none.
	 */
	public PluginCommand getCommand(String name)
	{
		return commands.get(name.toLowerCase());
	}

	/**
	 * Copies the jar's config.yml into the data folder unless one is there already.
	 */
	public void saveDefaultConfig()
	{
		File file = new File(dataFolder, "config.yml");
		if (file.exists())
			return;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml"))
		{
			if (in == null)
				throw new IllegalArgumentException("The plug-in's jar holds no config.yml");
			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
