/*
 * Handles both /kill and /suicide by killing the player who sent it and sending a gray
 * confirmation. The constructor registers the same instance for both commands, so both must exist
 * when it runs.
 */
package me.Obrera.Commands;

import me.Obrera.Main.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Suicide implements CommandExecutor {

    public Suicide() {
	Main.get().getCommand("kill").setExecutor(this);
	Main.get().getCommand("suicide").setExecutor(this);
    }

    public boolean onCommand(CommandSender sender, Command cmd, String alias,
	    String[] args) {
	if ((cmd.getLabel().equalsIgnoreCase("kill")
		|| cmd.getLabel().equalsIgnoreCase("suicide")) && sender instanceof Player) {
	    Player p = (Player) sender;
	    p.setHealth(0.0);
	    p.sendMessage(ChatColor.GRAY + "You have commited suicide!");
	    return true;
	}
	// Console and other non-player senders reach this line, so Bukkit shows the command's usage
	// text.
	return false;
    }
}
