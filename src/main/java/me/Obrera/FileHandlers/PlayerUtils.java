/*
 * Caches one PlayerFile per player UUID, so each player's file is built once while it stays
 * cached. getData creates entries on demand, saveData writes one player's file and evicts it, and
 * saveAllData writes every cached file and empties the cache.
 */
package me.Obrera.FileHandlers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Obrera.Main.Main;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayerUtils
{
	private Main main;
	private Map<UUID, PlayerFile> playerFiles = new HashMap<UUID, PlayerFile>();
	OfflinePlayer offlinePlayer;

	public PlayerUtils(Main main)
	{
		this.main = main;
		File file = new File(this.main.getDataFolder(), "users");
		// The folder must exist before any PlayerFile is made below, because PlayerFile creates
		// its file inside it.
		if(!file.exists())
		{
			file.mkdir();
		}
		for (Player player : this.main.getServer().getOnlinePlayers())
			playerFiles.put(player.getUniqueId(), new PlayerFile(player, this.main));
	}

	public PlayerFile getData(Player player)
	{
		if (!playerFiles.containsKey(player.getUniqueId()))
			playerFiles.put(player.getUniqueId(), new PlayerFile(player, main));
		return playerFiles.get(player.getUniqueId());
	}

	public void saveData(Player player)
	{
		if (!playerFiles.containsKey(player.getUniqueId()))
			return;
		playerFiles.get(player.getUniqueId()).save();
		// The entry is removed after saving, so a later getData builds a fresh PlayerFile and
		// resets the level again.
		playerFiles.remove(player.getUniqueId());
	}

	public void saveAllData()
	{
		if (playerFiles.isEmpty())
			return;
		for (PlayerFile playerFile : playerFiles.values())
			playerFile.save();
		playerFiles.clear();
	}
}
