// Stand-in for the Minecraft server: the Bukkit API's Block, not the real server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The block's corner: its lowest x, y and z. */
	public Location getLocation() {
		return new Location(world, x, y, z);
	}
}
