// Stand-in for the Bukkit API's static entry point: it hands on to the server that the stand-in
// server (standin.StandInServer) sets when it starts.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit
{
	private static Server server;

	private Bukkit()
	{
	}

	public static void setServer(Server server)
	{
		Bukkit.server = server;
	}

	public static Server getServer()
	{
		return server;
	}

	public static PluginManager getPluginManager()
	{
		return server.getPluginManager();
	}

	public static World getWorld(String name)
	{
		return server.getWorld(name);
	}
}
