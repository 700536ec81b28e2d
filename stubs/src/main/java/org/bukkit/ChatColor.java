// Stand-in for the Bukkit API's chat colours: the two the plug-in uses, as § colour codes.
package org.bukkit;

public enum ChatColor
{
	RED('c'), GRAY('7');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "§" + code;
	}
}
