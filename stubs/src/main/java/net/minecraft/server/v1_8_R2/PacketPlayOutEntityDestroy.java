// Stand-in for the Minecraft server: v1_8_R2's PacketPlayOutEntityDestroy, not the real server.
package net.minecraft.server.v1_8_R2;

import net.minecraft.server.common.Packet;

public class PacketPlayOutEntityDestroy extends Packet {
	private int[] a;

	public PacketPlayOutEntityDestroy(int... ids) {
		a = ids;
	}
}
