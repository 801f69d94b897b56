// Stand-in for the Minecraft server: the Bukkit API's OfflinePlayer, not the real server.
package org.bukkit.entity;

public interface OfflinePlayer {
	/** The player's name, or null when the server has never seen them. */
	String getName();
}
