// Stand-in for the Bukkit API's command: its label is the name it is declared with.
package org.bukkit.command;

public class Command
{
	private final String label;

	public Command(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}
}
