// Stand-in for the Bukkit API's plug-in command: a command from plugin.yml, its usage and the
// executor the plug-in sets for it.
package org.bukkit.command;

public class PluginCommand extends Command
{
	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String label, String usage)
	{
		super(label);
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor)
	{
		this.executor = executor;
	}

	/**
	 * Runs the executor; a false answer, or no executor at all, sends the sender the usage.
	 */
	public void execute(CommandSender sender, String label, String[] args)
	{
		if ((executor == null || !executor.onCommand(sender, this, label, args)) && usage != null)
			sender.sendMessage(usage);
	}
}
