// Stand-in for the Bukkit API's world: a name only; the stand-in server makes one per name.
package org.bukkit;

public class World
{
	private final String name;

	public World(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
