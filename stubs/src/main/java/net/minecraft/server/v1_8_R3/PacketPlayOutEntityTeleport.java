// Stand-in for the Minecraft server: v1_8_R3's PacketPlayOutEntityTeleport, not the real server.
package net.minecraft.server.v1_8_R3;

import net.minecraft.server.common.Packet;

public class PacketPlayOutEntityTeleport extends Packet {
	private int a, b, c, d;
	private byte e, f;
	private boolean g;
}
