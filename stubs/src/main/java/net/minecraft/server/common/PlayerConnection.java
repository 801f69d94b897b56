// Stand-in for the Minecraft server: a player's connection, not the real server. A packet sent on it goes
// to the stand-in player it belongs to.
package net.minecraft.server.common;

import org.bukkit.entity.Player;

public class PlayerConnection {
	private final Player player;

	public PlayerConnection(Player player) {
		this.player = player;
	}

	public void sendPacket(Packet packet) {
		player.receive(packet);
	}
}
