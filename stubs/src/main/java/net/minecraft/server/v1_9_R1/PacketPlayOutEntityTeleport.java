// Stand-in for the Minecraft server: v1_9_R1's PacketPlayOutEntityTeleport, not the real server.
package net.minecraft.server.v1_9_R1;

import net.minecraft.server.common.Entity;
import net.minecraft.server.common.Packet;

public class PacketPlayOutEntityTeleport extends Packet {
	private int a;
	private double b, c, d;
	private byte e, f;
	private boolean g;

	public PacketPlayOutEntityTeleport(Entity entity) {
		a = entity.getId();
	}
}
