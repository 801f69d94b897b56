// Stand-in for the Minecraft server: v1_8_R3's CraftWorld, not the real server.
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.World;

public class CraftWorld extends World {
	private final WorldServer handle = new WorldServer();

	public CraftWorld(String name) {
		super(name);
	}

	public WorldServer getHandle() {
		return handle;
	}
}
