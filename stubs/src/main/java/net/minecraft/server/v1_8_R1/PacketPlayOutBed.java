// Stand-in for the Minecraft server: v1_8_R1's PacketPlayOutBed, not the real server.
package net.minecraft.server.v1_8_R1;

import net.minecraft.server.common.Entity;
import net.minecraft.server.common.Packet;

public class PacketPlayOutBed extends Packet {
	private int a;
	private BlockPosition b;

	public PacketPlayOutBed(Entity human, BlockPosition position) {
		a = human.getId();
		b = position;
	}
}
