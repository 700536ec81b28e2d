/*
 * Runs the /warp command, which lets a player save, list, delete and teleport to named warps. A
 * player's warps are kept in users/<uuid>.yml under keys that start with the player's name:
 * <name>.Warps.<lowercased warp> holds X, Y, Z, World and Direction, and <name>.WarpNumber counts
 * the warps. Every chat text is read from config.yml at the moment it is sent. When other players
 * are close, a teleport is delayed: the player's name goes into the shared Main.waiting
 * collection, a scheduled task teleports only if the name is still there, and onMove removes the
 * name once the player changes block.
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
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One object serves as both the command executor and the move listener, so the waiting state it
 * uses lives in Main.waiting rather than in fields.
 */
public class Warp implements CommandExecutor, Listener{
	
	/**
	 * Creating an instance registers it with the plugin returned by Main.get(), so that plugin
	 * must be set up first and must declare a "warp" command.
	 */
	public Warp(){
		Main.get().getCommand("warp").setExecutor(this);
		Bukkit.getPluginManager().registerEvents(this, Main.get());
	}

	/**
	 * Branches are separate ifs keyed on the argument count and first word, so at most one action
	 * runs per call. Only the early exits return true; every other path, including successful
	 * ones, ends at the final return false.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String tag, String[] args) {
		if(cmd.getLabel().equalsIgnoreCase("warp")){
			// Senders that are not players, such as the console, skip every branch.
			if(sender instanceof Player){
				final Player p = (Player)sender;
				// With no arguments, the five help lines Messages.Invalid to Invalid4 are sent in
				// order, but only if config.yml exists.
				if(args.length == 0){
					File file = new File(Main.get().getDataFolder(), "config.yml");
					if(file.exists()){
			        	final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			        	String msg = config.getString("Messages.Invalid");
			        	// Turns & colour codes into Minecraft's § codes, so "&cNo" becomes "§cNo".
			        	msg = msg.replace("&", "§");
			        	String msg1 = config.getString("Messages.Invalid1");
			        	msg1 = msg1.replace("&", "§");
			        	String msg2 = config.getString("Messages.Invalid2");
			        	msg2 = msg2.replace("&", "§");
			        	String msg3 = config.getString("Messages.Invalid3");
			        	msg3 = msg3.replace("&", "§");
			        	String msg4 = config.getString("Messages.Invalid4");
			        	msg4 = msg4.replace("&", "§");
			        	
			        	p.sendMessage(msg);
			        	p.sendMessage(msg1);
			        	p.sendMessage(msg2);
			        	p.sendMessage(msg3);
			        	p.sendMessage(msg4);
			        }
				}
				// The file is found by UUID, but keys inside it use the player's current name, so
				// both must match what was stored. The entry is removed by setting its path to
				// null, and WarpNumber is lowered by one to keep the count in line with the Warps
				// section.
				if(args.length == 2 && args[0].equalsIgnoreCase("delete")){
					FileConfiguration config;
					// A missing user file means nothing happens; this code never creates the file.
					File file = new File(Main.get().getDataFolder() + File.separator + "users", p.getUniqueId().toString() + ".yml");
                    if(file.exists()){
                        config = YamlConfiguration.loadConfiguration(file);
                        String warpName = args[1].toLowerCase();
                        if(config.contains(p.getName()+".Warps."+warpName)){
                        	config.set(p.getName()+".Warps."+args[1].toLowerCase(), null);
                        	config.set(p.getName()+".WarpNumber", config.getInt(p.getName()+".WarpNumber")-1);
                        	
                        	
                        	File file1 = new File(Main.get().getDataFolder(), "config.yml");
                        	if(file1.exists()){
                        		YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
                        		String msg = config1.getString("Messages.WarpDelete");
                        		msg = msg.replace(("&"), "§");
                        		String msg1 = msg.replace("{warp}", warpName);
                        		p.sendMessage(msg1);
                        		try {
									config.save(file);
								} catch (IOException e) {}
                        	}
                        }
                    }
				}
				// "list" is matched case-sensitively here, so any other single word, including
				// "List", is treated as a warp name to teleport to.
				if(args.length == 1){
					if(args[0].equals("list")){
						// The highest granted kwarps.<n> permission is the warp limit
						int amountOfWarps = 0;
						// Only granted nodes kwarps.<digits> count; others such as kwarps.* are
						// skipped. For example, kwarps.3 and kwarps.5 give a limit of 5.
						for (PermissionAttachmentInfo permissionInfo : p.getEffectivePermissions()) {
			                if (permissionInfo.getValue()) {
			                    String node = permissionInfo.getPermission();
			                    if(node.matches("kwarps\\.\\d+")){
			                    	node = node.replaceFirst("kwarps.", "");
			                    	if(Integer.parseInt(node) > amountOfWarps){
			                    		amountOfWarps = Integer.parseInt(node);
			                    	}
			                    }
			                }
			            }
						// A player with no numeric kwarps node gets a limit of 0 and is refused
						// before any file is read.
						if(amountOfWarps < 1){
							p.sendMessage(ChatColor.RED + "You do not have permission to do this!");
							return true;
						}
						
						File file1 = new File(Main.get().getDataFolder(), "config.yml");
                    	if(file1.exists()){
                    		YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
                    		
                    		FileConfiguration config;
        					File file = new File(Main.get().getDataFolder() + File.separator + "users", p.getUniqueId().toString() + ".yml");
                            if(file.exists()){
                                config = YamlConfiguration.loadConfiguration(file);
                        		
                                String msg = config1.getString("Messages.WarpList");
                                msg = msg.replace(("&"), "§");
                                
                                // If no WarpNumber is stored yet, the header shows 0 warps and the
                                // list is printed as empty brackets.
                                if(config.getString(p.getName()+".WarpNumber") == null){
                                	msg = msg.replace("{warps}", "0");
                                    msg = msg.replace("{max}", amountOfWarps+"");
                                    
                                    p.sendMessage(msg);
                                    
                                    String msg1 = config1.getString("Messages.WarpListColor");
                                    msg1 = msg1.replace("&", "§");
                                    
                                    p.sendMessage(msg1 +"[]");
                                    return true;
                                }
                                // The stored counter is inserted as text, and {max} gets the
                                // permission limit, for example "2" and "5".
                                msg = msg.replace("{warps}", config.getString(p.getName()+".WarpNumber"));
                                msg = msg.replace("{max}", amountOfWarps+"");
                                
                                p.sendMessage(msg);
                                
                                String msg1 = config1.getString("Messages.WarpListColor");
                                msg1 = msg1.replace("&", "§");
                                
                                // getKeys(false) returns only the warp names, not their X/Y/Z
                                // children, and the Set's toString prints them as "[home, mine]".
                                // An absent Warps section prints "[]" instead.
                                if(config.getConfigurationSection(p.getName()+".Warps") == null){
                                	p.sendMessage(msg1 +"[]");
                                	return true;
                                }
                                if(config.getConfigurationSection(p.getName()) == null){
                                	p.sendMessage(msg1 +"[]");
                                	return true;
                                }
                                
                                p.sendMessage(msg1 + config.getConfigurationSection(p.getName()+".Warps").getKeys(false));
                            }
                    	}
                    	return true;
					}
					// Teleport path: args[0], lowercased, is the warp name.
					FileConfiguration config;
					File file = new File(Main.get().getDataFolder() + File.separator + "users", p.getUniqueId().toString() + ".yml");
                    if(file.exists()){
                        config = YamlConfiguration.loadConfiguration(file);
                        String warpName = args[0].toLowerCase();
                        // An unknown warp gets Messages.Error2 and stops, as long as config.yml
                        // exists.
                        if(!config.contains(p.getName()+".Warps."+warpName)){
                        	File file1 = new File(Main.get().getDataFolder(), "config.yml");
                        	if(file1.exists()){
                        		YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
                        		String msg = config1.getString("Messages.Error2");
                        		msg = msg.replace("&", "§");
                        		
                        		p.sendMessage(msg);
                        		return true;
                        	}
                        }
                        File file1 = new File(Main.get().getDataFolder(), "config.yml");
                        if(file1.exists()){
                        	YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
                        	// The nearby check is turned on by Wait-If-Players-Nearby.
                        	// Wait-Player-Radius is in blocks and goes into getPlayersWithin.
                        	if(config1.getBoolean("Wait-If-Players-Nearby")){
                        		int radius = config1.getInt("Wait-Player-Radius");
                        		List<Player> entities = getPlayersWithin(p, radius);
                        		// getPlayersWithin counts the caller too (distance 0), so the
                        		// caller is removed before checking for other players.
                        		if(entities.contains(p)){
                        			entities.remove(p);
                        		}
                        		// Any other player in range leads to a delay. The player is added
                        		// to Main.waiting before the task is scheduled, so the check below
                        		// then skips the immediate teleport.
                        		if(entities.size() != 0){
                        			final int waitSeconds = config1.getInt("Wait-Length-In-Seconds");
                        			String msg = config1.getString("Messages.WaitMessage");
                        			msg = msg.replace("&", "§");
                        			msg = msg.replace("{time}", waitSeconds+"");
                        			
                        			p.sendMessage(msg);
                        			Main.waiting.add(p.getName());
                        			// The delay is 20 ticks per second, so a
                        			// Wait-Length-In-Seconds of 5 schedules the task 100 ticks
                        			// later. The task reads the config objects loaded when the
                        			// command ran, so the warp's coordinates are the ones stored
                        			// at that moment.
                        			new BukkitRunnable(){
                        				public void run(){
                        					// If onMove has removed the name in the meantime, the
                        					// task does nothing and the teleport is cancelled.
                        					if(Main.waiting.contains(p.getName())){
                        						Main.waiting.remove(p.getName());
                        						String msg = config1.getString("Messages.Warped");
                                                msg = msg.replace("&", "§");
                                                String msg1 = msg.replace("{warp}", warpName);
                                                p.sendMessage(msg1);
                                                
                                                // The world is looked up by its stored name, and the
                                                // stored Direction vector sets the yaw and pitch, so
                                                // the player faces the way they faced when the warp
                                                // was set.
                                                Location l = new Location(Bukkit.getWorld(config.getString(p.getName()+".Warps."+warpName+".World")), config.getDouble(p.getName()+".Warps."+warpName+".X"), config.getDouble(p.getName()+".Warps."+warpName+".Y"), config.getDouble(p.getName()+".Warps."+warpName+".Z"));
                                                l.setDirection(config.getVector(p.getName()+".Warps."+warpName+".Direction"));
                                                p.teleport(l);
                        					}
                        				}
                        			}.runTaskLater(Main.get(), 20L*waitSeconds);
                        		}
                        	}
                        	// A player still listed as waiting gets no immediate teleport; the
                        	// delayed task does it instead. This also applies if an earlier /warp
                        	// is still pending.
                        	if(Main.waiting.contains(p.getName())){
                        		return true;
                        	}
                        	// No other players are near, or the wait option is off, so the
                        	// teleport happens at once.
                        	String msg = config1.getString("Messages.Warped");
                            msg = msg.replace("&", "§");
                            String msg1 = msg.replace("{warp}", warpName);
                            p.sendMessage(msg1);
                            
                            // Same location rebuild as in the delayed task: stored world name, X,
                            // Y, Z, then Direction.
                            Location l = new Location(Bukkit.getWorld(config.getString(p.getName()+".Warps."+warpName+".World")), config.getDouble(p.getName()+".Warps."+warpName+".X"), config.getDouble(p.getName()+".Warps."+warpName+".Y"), config.getDouble(p.getName()+".Warps."+warpName+".Z"));
                            l.setDirection(config.getVector(p.getName()+".Warps."+warpName+".Direction"));
                            p.teleport(l);
                        }
                    }
				}
				// A warp may not be called "list" in any case, since /warp list would list warps
				// instead of reaching it.
				if(args.length == 2 && args[0].equalsIgnoreCase("set")){
					if(!args[1].equalsIgnoreCase("list")){
						FileConfiguration config;
						File file = new File(Main.get().getDataFolder() + File.separator + "users", p.getUniqueId().toString() + ".yml");
	                    if(file.exists()){
	                        config = YamlConfiguration.loadConfiguration(file);
	                        
	                        // Same limit scan as for list: the highest granted kwarps.<n> node,
	                        // where kwarps.2 and kwarps.4 give 4.
	                        int amountOfWarps = 0;
							for (PermissionAttachmentInfo permissionInfo : p.getEffectivePermissions()) {
				                if (permissionInfo.getValue()) {
				                    String node = permissionInfo.getPermission();
				                    if(node.matches("kwarps\\.\\d+")){
				                    	node = node.replaceFirst("kwarps.", "");
				                    	if(Integer.parseInt(node) > amountOfWarps){
				                    		amountOfWarps = Integer.parseInt(node);
				                    	}
				                    }
				                }
				            }
							if(amountOfWarps < 1){
								p.sendMessage(ChatColor.RED + "You do not have permission to do this!");
								return true;
							}
							
	                        // A missing WarpNumber counts as 0. With a limit of 3 and 3 warps
	                        // stored, 3 >= 3, so Messages.Error is sent and nothing is saved.
	                        if(config.getInt(p.getName()+".WarpNumber") >= amountOfWarps){
	                        	File file1 = new File(Main.get().getDataFolder(), "config.yml");
	                        	if(file1.exists()){
	                        		YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
	                        		String msg = config1.getString("Messages.Error");
	                        		msg = msg.replace("&", "§");
	                        		
	                        		p.sendMessage(msg);
	                        		return true;
	                        	}
	                        }
	                        // Names are compared lowercased, so "Home" clashes with an existing
	                        // "home" and gets Messages.Error1.
	                        if(config.contains(p.getName()+".Warps."+args[1].toLowerCase())){
	                        	File file1 = new File(Main.get().getDataFolder(), "config.yml");
	                        	if(file1.exists()){
	                        		YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
	                        		String msg = config1.getString("Messages.Error1");
	                        		msg = msg.replace("&", "§");
	                        		
	                        		p.sendMessage(msg);
	                        		return true;
	                        	}
	                        }
	                        // Saves the player's current position as plain numbers, the world by
	                        // name and the facing as a vector, then raises WarpNumber by one so
	                        // the next limit check counts this warp.
	                        if(config.getInt(p.getName()+".WarpNumber") <= amountOfWarps){
		                        config.set(p.getName()+".Warps."+args[1].toLowerCase()+".X", p.getLocation().getX());
		                        config.set(p.getName()+".Warps."+args[1].toLowerCase()+".Y", p.getLocation().getY());
		                        config.set(p.getName()+".Warps."+args[1].toLowerCase()+".Z", p.getLocation().getZ());
		                        config.set(p.getName()+".Warps."+args[1].toLowerCase()+".World", p.getLocation().getWorld().getName());
		                        config.set(p.getName()+".Warps."+args[1].toLowerCase()+".Direction", p.getLocation().getDirection());
		                        config.set(p.getName()+".WarpNumber", config.getInt(p.getName()+".WarpNumber")+1);
		                        	
		                        	
		                        File file1 = new File(Main.get().getDataFolder(), "config.yml");
		                        if(file1.exists()){
		                        	final YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
		                        	String msg = config1.getString("Messages.WarpSet");
		                        	msg = msg.replace(("&"), "§");
		                        	msg = msg.replace("{warp}", args[1].toLowerCase());
		                        	
		                        	p.sendMessage(msg);
		                        	// The save comes after the confirmation message, and an
		                        	// IOException is ignored.
		                        	try {
		                        		config.save(file);
		                        	} catch (IOException e) {}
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
	 * Collects online players in the same world as player within distance blocks, counting player
	 * itself. Squared distances are compared to avoid a square root: distance 5 gives d2 = 25, so
	 * someone 3 and 4 blocks away (9 + 16 = 25) is included. d2 fits an int only up to a distance
	 * of 46340.
	 */
	public List<Player> getPlayersWithin(Player player, int distance) {
		List<Player> res = new ArrayList<>();
		int d2 = distance * distance;
		for(Player p : Bukkit.getServer().getOnlinePlayers()) {
			// The world is checked first because Bukkit's distanceSquared throws for locations in
			// different worlds.
			if(p.getWorld() == player.getWorld() && p.getLocation().distanceSquared(player.getLocation()) <= d2) {
				res.add(p);
			}
		}
		return res;
	}
	/**
	 * Cancels a pending delayed warp when a waiting player moves. Move events also fire when a
	 * player only turns their head, so only a change in block coordinates counts as moving.
	 */
	@EventHandler
	public void onMove(PlayerMoveEvent e){
		Player p = e.getPlayer();
		if(Main.waiting.contains(p.getName())){
			// Moving or turning inside the same block, such as looking around, keeps the wait
			// going.
			if(e.getFrom().getBlockX() == e.getTo().getBlockX() && e.getFrom().getBlockZ() == e.getTo().getBlockZ() && e.getFrom().getBlockY() == e.getTo().getBlockY()){
				return;
			}
			File file1 = new File(Main.get().getDataFolder(), "config.yml");
        	if(file1.exists()){
        		YamlConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
        		String msg = config1.getString("Messages.WaitCancelled");
        		msg = msg.replace("&", "§");
        		
        		p.sendMessage(msg);
        	}
			// The name is removed even without config.yml, so the scheduled task finds it missing
			// and does not teleport.
			Main.waiting.remove(p.getName());
		}
	}
}
