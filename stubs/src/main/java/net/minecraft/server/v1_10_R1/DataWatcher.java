// Stand-in for the Minecraft server: v1_10_R1's DataWatcher, not the real server.
package net.minecraft.server.v1_10_R1;

public class DataWatcher extends net.minecraft.server.common.DataWatcher {
	public DataWatcher(EntityHuman entity) {
	}
}
