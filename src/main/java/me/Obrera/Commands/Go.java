/*
 * Runs the /go personal-warp command, keeping each player's warps in users/<uuid>.yml under keys
 * that start with the player's name. With no arguments it prints five help lines. "list" shows the
 * warp count and names, "set <name>" saves the current position, "delete <name>" removes a warp,
 * and any other single word teleports to that warp. Message text is read from config.yml, with &
 * turned into §. A delayed teleport puts the player's name in Main.waiting. onMove takes the name
 * out when the player changes block, and the scheduled task teleports only if the name is still
 * there.
 */
package me.Obrera.Commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Obrera.Main.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.scheduler.BukkitRunnable;

public class Go implements CommandExecutor, Listener {

    public Go() {
	// The constructor wires up both the command executor and the move listener, so exactly one
	// instance should be made once the plugin is enabled. A second instance would register onMove
	// a second time.
	Main.get().getCommand("go").setExecutor(this);
	Bukkit.getPluginManager().registerEvents(this, Main.get());
    }

    public boolean onCommand(CommandSender sender, Command cmd, String alias,
	    String[] args) {
	if (cmd.getLabel().equalsIgnoreCase("go")) {
	    if (sender instanceof Player) {
		final Player p = (Player) sender;

		// Help is sent only when config.yml exists. Without it, no branch matches and the method
		// ends by returning false.
		if (args.length == 0) {
		    final File file = new File(Main.get().getDataFolder(),
			    "config.yml");
		    if (file.exists()) {
			final YamlConfiguration config = YamlConfiguration
				.loadConfiguration(file);
			String msg = config.getString("Messages.Invalid5");
			msg = msg.replace("&", "§");
			String msg1 = config.getString("Messages.Invalid6");
			msg1 = msg1.replace("&", "§");
			String msg2 = config.getString("Messages.Invalid7");
			msg2 = msg2.replace("&", "§");
			String msg3 = config.getString("Messages.Invalid8");
			msg3 = msg3.replace("&", "§");
			String msg4 = config.getString("Messages.Invalid9");
			msg4 = msg4.replace("&", "§");

			p.sendMessage(msg);
			p.sendMessage(msg1);
			p.sendMessage(msg2);
			p.sendMessage(msg3);
			p.sendMessage(msg4);
		    }
		}

		if (args.length == 2) {
		    if (args[0].equalsIgnoreCase("delete")) {
			final File file = new File(Main.get().getDataFolder()
				+ File.separator + "users", p.getUniqueId()
				.toString() + ".yml");
			if (file.exists()) {
			    final YamlConfiguration config = YamlConfiguration
				    .loadConfiguration(file);
			    // Warp names are lowercased both when stored and when looked up, so "Home" and
			    // "home" are the same warp.
			    final String warpName = args[1].toLowerCase();
			    if (config.contains(p.getName() + ".Warps." + warpName)) {
				// Setting the path to null removes the whole warp section, including X, Y, Z,
				// World and Direction. WarpNumber is then lowered by one so it matches the number
				// of stored warps.
				config.set(
					p.getName() + ".Warps."
						+ args[1].toLowerCase(), null);
				config.set(p.getName() + ".WarpNumber", config
					.getInt(p.getName() + ".WarpNumber") - 1);

				final File file1 = new File(Main.get()
					.getDataFolder(), "config.yml");
				if (file1.exists()) {
				    final YamlConfiguration config1 = YamlConfiguration
					    .loadConfiguration(file1);
				    String msg = config1
					    .getString("Messages.WarpDelete");
				    msg = msg.replace("&", "§");
				    final String msg1 = msg.replace("{warp}",
					    warpName);
				    p.sendMessage(msg1);
				    try {
					// The user file is written only inside the config.yml check, after the message
					// has been sent.
					config.save(file);
				    } catch (final IOException e) {
				    }

				}
			    }
			}
		    }
		}

		if (args.length == 1) {
		    // This uses equals rather than equalsIgnoreCase, so "LIST" falls through and is
		    // treated as a warp name.
		    if (args[0].equals("list")) {
			int amountOfWarps = 0;
			// The limit is the highest N among granted kwarps.N permissions. For example, kwarps.3
			// and kwarps.5 give 5. Nodes without a numeric suffix, such as kwarps.*, are skipped.
			for (final PermissionAttachmentInfo permissionInfo : p
				.getEffectivePermissions()) {
			    if (permissionInfo.getValue()) {
				String node = permissionInfo.getPermission();
				if (node.matches("kwarps\\.\\d+")) {
				    node = node.replaceFirst("kwarps.", "");
				    if (Integer.parseInt(node) > amountOfWarps) {
					amountOfWarps = Integer.parseInt(node);
				    }
				}
			    }
			}
			// A result below 1 means the player holds no positive numeric kwarps node.
			if (amountOfWarps < 1) {
			    p.sendMessage(ChatColor.RED
				    + "You do not have permission to do this!");
			    return true;
			}
			final File file1 = new File(Main.get().getDataFolder(),
				"config.yml");
			if (file1.exists()) {
			    final YamlConfiguration config1 = YamlConfiguration
				    .loadConfiguration(file1);
			    final File file = new File(Main.get().getDataFolder()
				    + File.separator + "users", p.getUniqueId()
				    .toString() + ".yml");
			    if (file.exists()) {
				final YamlConfiguration config = YamlConfiguration
					.loadConfiguration(file);
				String msg = config1.getString("Messages.WarpList");
				msg = msg.replace("&", "§");
				// A missing WarpNumber means no warp has ever been set. The reply shows 0 against
				// the limit, followed by empty brackets.
				if (config.getString(p.getName() + ".WarpNumber") == null) {
				    msg = msg.replace("{warps}", "0");
				    msg = msg.replace("{max}", amountOfWarps
					    + "");
				    p.sendMessage(msg);
				    String msg1 = config1
					    .getString("Messages.WarpListColor");
				    msg1 = msg1.replace("&", "§");
				    p.sendMessage(msg1 + "[]");
				    return true;
				}
				msg = msg.replace("{warps}", config
					.getString(p.getName() + ".WarpNumber"));
				msg = msg.replace("{max}", amountOfWarps + "");
				p.sendMessage(msg);
				String msg1 = config1
					.getString("Messages.WarpListColor");
				msg1 = msg1.replace("&", "§");
				if (config.getConfigurationSection(p.getName()
					+ ".Warps") == null) {
				    p.sendMessage(msg1 + "[]");
				    return true;
				}
				if (config
					.getConfigurationSection(p.getName()) == null) {
				    p.sendMessage(msg1 + "[]");
				    return true;
				}
				// getKeys(false) returns only the direct warp names. Its Set string form prints
				// them as, for example, "[home, mine]".
				p.sendMessage(msg1
					+ config.getConfigurationSection(
						p.getName() + ".Warps")
						.getKeys(false));

			    }

			}
			return true;
		    }
		    // Reached for any single argument other than "list". The argument is taken as a warp
		    // name.
		    final File file = new File(Main.get().getDataFolder()
			    + File.separator + "users", p.getUniqueId()
			    .toString() + ".yml");
		    if (file.exists()) {
			final YamlConfiguration config = YamlConfiguration
				.loadConfiguration(file);
			final String warpName = args[0].toLowerCase();
			if (!config.contains(p.getName() + ".Warps." + warpName)) {
			    // Returning false for an unknown warp makes Bukkit show the command's usage text.
			    return false;
			}
			final File file1 = new File(Main.get().getDataFolder(),
				"config.yml");
			if (file1.exists()) {
			    final YamlConfiguration config1 = YamlConfiguration
				    .loadConfiguration(file1);
			    if (config1.getBoolean("Wait-If-Players-Nearby")) {
				// The radius is in blocks. getPlayersWithin counts the caller too, since its
				// distance to itself is 0, so the caller is removed and only other players decide
				// whether to wait.
				int radius = config1.getInt("Wait-Player-Radius");
				final List<Player> entities = getPlayersWithin(
					p, radius);
				if (entities.contains(p)) {
				    entities.remove(p);
				}
				if (entities.size() != 0) {
				    final int waitSeconds = config1
					    .getInt("Wait-Length-In-Seconds");
				    String msg = config1
					    .getString("Messages.WaitMessage");
				    msg = msg.replace("&", "§");
				    msg = msg.replace("{time}", waitSeconds + "");
				    p.sendMessage(msg);
				    // The name is added before the task is scheduled. A move in the meantime
				    // removes it, and run then does nothing.
				    Main.waiting.add(p.getName());
				    new BukkitRunnable() {

					@Override
					public void run() {
					    // Only warp if the wait was not cancelled by moving
					    if (Main.waiting.contains(p.getName())) {
						Main.waiting.remove(p.getName());
						String msg = config1
							.getString("Messages.Warped");
						msg = msg.replace("&", "§");
						final String msg1 = msg
							.replace("{warp}", warpName);
						p.sendMessage(msg1);
						// Coordinates are read back as stored, with getDouble.
						// The warp data comes from the snapshot loaded when the command ran.
						final Location l = new Location(
							Bukkit.getWorld(config.getString(p.getName()
								+ ".Warps."
								+ warpName
								+ ".World")),
							config.getDouble(p.getName()
								+ ".Warps."
								+ warpName
								+ ".X"),
							config.getDouble(p.getName()
								+ ".Warps."
								+ warpName
								+ ".Y"),
							config.getDouble(p.getName()
								+ ".Warps."
								+ warpName
								+ ".Z"));
						l.setDirection(config
							.getVector(p.getName()
								+ ".Warps."
								+ warpName
								+ ".Direction"));
						p.teleport(l);
					    }

					}
				    }.runTaskLater(Main.get(), 20L * waitSeconds);
				}
			    }
			    // True right after a wait was scheduled, and also when an earlier /go is still
			    // pending. In either case no immediate teleport happens.
			    if (Main.waiting.contains(p.getName())) {
				return true;
			    }
			    // Reached when waiting is off, no other player is nearby, or config.yml is missing
			    // the wait keys. The teleport happens at once.
			    String msg = config1.getString("Messages.Warped");
			    msg = msg.replace("&", "§");
			    final String msg1 = msg.replace("{warp}", warpName);
			    p.sendMessage(msg1);
			    final Location l = new Location(
				    Bukkit.getWorld(config.getString(p.getName()
					    + ".Warps." + warpName + ".World")),
				    config.getDouble(p.getName() + ".Warps."
					    + warpName + ".X"),
				    config.getDouble(p.getName() + ".Warps."
					    + warpName + ".Y"),
				    config.getDouble(p.getName() + ".Warps."
					    + warpName + ".Z"));
			    l.setDirection(config.getVector(p.getName()
				    + ".Warps." + warpName + ".Direction"));
			    p.teleport(l);
			}
		    }
		}

		// "set" with the reserved name "list" matches nothing here and ends in return false. "set"
		// also does nothing unless the user file already exists.
		if (args.length == 2) {
		    if (args[0].equalsIgnoreCase("set")) {
			if (!args[1].equalsIgnoreCase("list")) {
			    final File file = new File(Main.get().getDataFolder()
				    + File.separator + "users", p.getUniqueId()
				    .toString() + ".yml");
			    if (file.exists()) {
				final YamlConfiguration config = YamlConfiguration
					.loadConfiguration(file);
				// The limit is the largest N among granted kwarps.N nodes, computed the same way
				// as in the list branch.
				int amountOfWarps = 0;
				for (final PermissionAttachmentInfo permissionInfo : p
					.getEffectivePermissions()) {
				    if (permissionInfo.getValue()) {
					String node = permissionInfo
						.getPermission();
					if (node.matches("kwarps\\.\\d+")) {
					    node = node.replaceFirst(
						    "kwarps.", "");
					    if (Integer.parseInt(node) > amountOfWarps) {
						amountOfWarps = Integer
							.parseInt(node);
					    }
					}
				    }
				}
				if (amountOfWarps < 1) {
				    p.sendMessage(ChatColor.RED
					    + "You do not have permission to do this!");
				    return true;
				}
				// The cap check: with kwarps.3 and a WarpNumber of 3, a fourth warp is refused
				// with Messages.Error.
				if (config.getInt(p.getName() + ".WarpNumber") >= amountOfWarps) {
				    final File file1 = new File(Main.get()
					    .getDataFolder(), "config.yml");
				    if (file1.exists()) {
					final YamlConfiguration config1 = YamlConfiguration
						.loadConfiguration(file1);
					String msg = config1
						.getString("Messages.Error");
					msg = msg.replace("&", "§");
					p.sendMessage(msg);
					return true;
				    }
				}
				// An existing warp of the same lowercased name is not overwritten. Messages.Error1
				// is sent instead.
				if (config.contains(p.getName() + ".Warps."
					+ args[1].toLowerCase())) {
				    final File file1 = new File(Main.get()
					    .getDataFolder(), "config.yml");
				    if (file1.exists()) {
					final YamlConfiguration config1 = YamlConfiguration
						.loadConfiguration(file1);
					String msg = config1
						.getString("Messages.Error1");
					msg = msg.replace("&", "§");
					p.sendMessage(msg);
					return true;
				    }
				}
				if (config.getInt(p.getName() + ".WarpNumber") <= amountOfWarps) {
				    config.set(
					    p.getName() + ".Warps."
						    + args[1].toLowerCase()
						    + ".X", p.getLocation()
						    .getX());
				    config.set(
					    p.getName() + ".Warps."
						    + args[1].toLowerCase()
						    + ".Y", p.getLocation()
						    .getY());
				    config.set(
					    p.getName() + ".Warps."
						    + args[1].toLowerCase()
						    + ".Z", p.getLocation()
						    .getZ());
				    // The world is stored by name, and Bukkit.getWorld looks it up again when
				    // teleporting.
				    config.set(
					    p.getName() + ".Warps."
						    + args[1].toLowerCase()
						    + ".World", p
						    .getLocation().getWorld()
						    .getName());
				    // The facing is stored as a Vector so that getVector can restore pitch and yaw
				    // through setDirection.
				    config.set(
					    p.getName() + ".Warps."
						    + args[1].toLowerCase()
						    + ".Direction", p
						    .getLocation()
						    .getDirection());
				    // The count goes up only here, in step with the decrement done on delete.
				    config.set(
					    p.getName() + ".WarpNumber",
					    config.getInt(p.getName()
						    + ".WarpNumber") + 1);
				    final File file1 = new File(Main.get()
					    .getDataFolder(), "config.yml");
				    if (file1.exists()) {
					final YamlConfiguration config1 = YamlConfiguration
						.loadConfiguration(file1);
					String msg = config1
						.getString("Messages.WarpSet");
					msg = msg.replace("&", "§");
					final String msg1 = msg.replace(
						"{warp}",
						args[1].toLowerCase());
					p.sendMessage(msg1);
					try {
					    config.save(file);
					} catch (final IOException e) {
					}

				    }
				}
			    }
			}

		    }
		}
	    }
	}
	return false;
    }

    /**
     * Returns every online player in the same world as player within distance blocks, including
     * player itself. Squared distances are compared, which avoids a square root. For example,
     * distance 10 gives d2 = 100, so a player 9 blocks away (81) is included and one 11 blocks
     * away (121) is not.
     */
    public List<Player> getPlayersWithin(Player player, int distance) {
	final List<Player> res = new ArrayList<Player>();
	final int d2 = distance * distance;
	for (final Player p : Bukkit.getServer().getOnlinePlayers()) {
	    // The world check comes first, so distances are only measured between locations in the
	    // same world.
	    if ((p.getWorld() == player.getWorld())
		    && (p.getLocation().distanceSquared(player.getLocation()) <= d2)) {
		res.add(p);
	    }
	}
	return res;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
	Player p = e.getPlayer();
	if (Main.waiting.contains(p.getName())) {
	    if ((e.getFrom().getBlockX() != e.getTo().getBlockX())
		    || (e.getFrom().getBlockZ() != e.getTo().getBlockZ())
		    || (e.getFrom().getBlockY() != e.getTo().getBlockY())) {
		final File file1 = new File(Main.get().getDataFolder(),
			"config.yml");
		if (file1.exists()) {
		    final YamlConfiguration config1 = YamlConfiguration
			    .loadConfiguration(file1);
		    String msg = config1.getString("Messages.WaitCancelled");
		    msg = msg.replace("&", "§");
		    p.sendMessage(msg);
		}
		// The name is removed even when config.yml is missing. That removal alone is what stops
		// the scheduled teleport.
		Main.waiting.remove(p.getName());
	    }
	}
    }
}
