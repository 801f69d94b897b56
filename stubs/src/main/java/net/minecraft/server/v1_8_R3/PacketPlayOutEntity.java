// Stand-in for the Minecraft server: v1_8_R3's PacketPlayOutEntity, not the real server.
package net.minecraft.server.v1_8_R3;

import net.minecraft.server.common.Packet;

public class PacketPlayOutEntity extends Packet {
	protected int a;
	protected byte b, c, d;
	protected boolean e;

	public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
		public PacketPlayOutRelEntityMove(int id, byte dx, byte dy, byte dz, boolean onGround) {
			a = id;
			b = dx;
			c = dy;
			d = dz;
			e = onGround;
		}
	}
}
