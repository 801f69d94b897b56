// Stand-in for the Minecraft server: v1_10_R1's PacketPlayOutEntity, not the real server.
package net.minecraft.server.v1_10_R1;

import net.minecraft.server.common.Packet;

public class PacketPlayOutEntity extends Packet {
	protected int a;
	protected long b, c, d;
	protected boolean e;

	public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
		public PacketPlayOutRelEntityMove(int id, long dx, long dy, long dz, boolean onGround) {
			a = id;
			b = dx;
			c = dy;
			d = dz;
			e = onGround;
		}
	}
}
