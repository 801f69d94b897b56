// Stand-in for the Minecraft server: v1_9_R2's PlayerInteractManager, not the real server.
package net.minecraft.server.v1_9_R2;

public class PlayerInteractManager {
	public PlayerInteractManager(WorldServer world) {
	}
}
