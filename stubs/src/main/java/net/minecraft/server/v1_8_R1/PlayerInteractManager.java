// Stand-in for the Minecraft server: v1_8_R1's PlayerInteractManager, not the real server.
package net.minecraft.server.v1_8_R1;

public class PlayerInteractManager {
	public PlayerInteractManager(WorldServer world) {
	}
}
