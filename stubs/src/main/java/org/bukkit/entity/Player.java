// Stand-in for the Bukkit API's player: it keeps its place, health, level and granted permissions,
// and prints each message, teleport, health and level change as one line naming the player.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements CommandSender
{
	private final String name;
	private final UUID uniqueId;
	private final PrintStream out;
	private final Set<PermissionAttachmentInfo> permissions = new LinkedHashSet<PermissionAttachmentInfo>();
	private Location location;
	private double health = 20;

	public Player(String name, UUID uniqueId, Location location, PrintStream out)
	{
		this.name = name;
		this.uniqueId = uniqueId;
		this.location = location;
		this.out = out;
	}

	public String getName()
	{
		return name;
	}

	public UUID getUniqueId()
	{
		return uniqueId;
	}

	@Override
	public void sendMessage(String message)
	{
		out.println(name + " gets: " + message);
	}

	public void addPermission(String node)
	{
		permissions.add(new PermissionAttachmentInfo(node, true));
	}

	public Set<PermissionAttachmentInfo> getEffectivePermissions()
	{
		return permissions;
	}

	public Location getLocation()
	{
		return location;
	}

	/**
	 * A move of the player's own: no line is printed.
	 */
	public void setLocation(Location location)
	{
		this.location = location;
	}

	public World getWorld()
	{
		return location.getWorld();
	}

	public boolean teleport(Location location)
	{
		this.location = location;
		out.println(name + " teleported to " + location);
		return true;
	}

	public double getHealth()
	{
		return health;
	}

	public void setHealth(double health)
	{
		this.health = health;
		out.println(name + " health: " + health);
	}

	public void setLevel(int level)
	{
		out.println(name + " level: " + level);
	}
}
