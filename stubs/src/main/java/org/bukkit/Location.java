// Stand-in for the Bukkit API's location: a world, a position and a facing (yaw and pitch in degrees).
package org.bukkit;

import java.util.Locale;

import org.bukkit.util.Vector;

public class Location
{
	private final World world;
	private final double x;
	private final double y;
	private final double z;
	private float yaw;
	private float pitch;

	public Location(World world, double x, double y, double z)
	{
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld()
	{
		return world;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	public int getBlockX()
	{
		return (int) Math.floor(x);
	}

	public int getBlockY()
	{
		return (int) Math.floor(y);
	}

	public int getBlockZ()
	{
		return (int) Math.floor(z);
	}

	/**
	 * The unit vector the facing points along: yaw 0 looks to +z, yaw 90 to -x, pitch 90 down.
	 */
	public Vector getDirection()
	{
		double yawRad = Math.toRadians(yaw);
		double pitchRad = Math.toRadians(pitch);
		double horizontal = Math.cos(pitchRad);
		return new Vector(-horizontal * Math.sin(yawRad), -Math.sin(pitchRad), horizontal * Math.cos(yawRad));
	}

	/**
	 * Turns the facing to look along the vector; straight up or down keeps the yaw.
	 */
	public Location setDirection(Vector vector)
	{
		double horizontal = Math.sqrt(vector.getX() * vector.getX() + vector.getZ() * vector.getZ());
		if (horizontal == 0)
		{
			pitch = vector.getY() > 0 ? -90 : 90;
			return this;
		}
		yaw = (float) Math.toDegrees(Math.atan2(-vector.getX(), vector.getZ()));
		pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / horizontal));
		return this;
	}

	public double distanceSquared(Location other)
	{
		if (other.world != world)
			throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public String toString()
	{
		return world.getName() + " " + x + " " + y + " " + z + String.format(Locale.ROOT, " facing %.1f %.1f", yaw, pitch);
	}
}
