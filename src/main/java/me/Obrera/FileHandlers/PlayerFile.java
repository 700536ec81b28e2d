/*
 * Binds one player to a YAML file under users in the data folder, named by the player's UUID, and
 * makes sure that file exists. save reads the file again and adds empty Warps and a zero
 * WarpNumber under the player's name only when that player has no WarpNumber yet.
 */
package me.Obrera.FileHandlers;

import java.io.File;
import java.io.IOException;

import me.Obrera.Main.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerFile
{
	private Main main;
	private Player player;
	private File file;
	private FileConfiguration config;

	public static enum StatType
	{
		KILLS, DEATHS, KILLSTREAK;
	}

	public PlayerFile(Player player, Main main)
	{
		this.player = player;
		// Each construction resets the player's experience level to 0.
		this.player.setLevel(0);
		this.main = main;
		file = new File(this.main.getDataFolder() + File.separator + "users", this.player.getUniqueId().toString() + ".yml");
		if (!file.exists())
		{
			try
			{
				// This needs the users folder to exist, and PlayerUtils creates it first. If this
				// call throws, config stays null and the load below still reads the path.
				file.createNewFile();
				config = YamlConfiguration.loadConfiguration(file);

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (config == null)
		{
			config = YamlConfiguration.loadConfiguration(file);
		}
	}

	public void save()
	{
		try
		{
			// /warp and /go write the file themselves, so it is read again, and the empty entries
			// are set only for a player who has none yet.
			config = YamlConfiguration.loadConfiguration(file);
			if (!config.contains(player.getName() + ".WarpNumber"))
			{
				config.set(player.getName() + ".Warps", "");
				config.set(player.getName() + ".WarpNumber", 0);
			}
			config.save(file);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
