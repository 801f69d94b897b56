// Stand-in for the Minecraft server: v1_8_R1's PacketPlayOutNamedEntitySpawn, not the real server.
package net.minecraft.server.v1_8_R1;

import java.util.UUID;
import net.minecraft.server.common.Entity;
import net.minecraft.server.common.Packet;

public class PacketPlayOutNamedEntitySpawn extends Packet {
	private int a;
	private UUID b;
	private int c, d, e;
	private byte f, g;

	public PacketPlayOutNamedEntitySpawn(Entity human) {
		a = human.getId();
		b = human.getProfile().getId();
	}
}
