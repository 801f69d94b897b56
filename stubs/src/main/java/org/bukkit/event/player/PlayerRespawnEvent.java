// Stand-in for the Minecraft server: the Bukkit API's PlayerRespawnEvent, not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
	public PlayerRespawnEvent(Player player) {
		super(player);
	}
}
