// Stand-in for the Bukkit API's offline player: the plug-in only names the type.
package org.bukkit;

public interface OfflinePlayer
{
}
