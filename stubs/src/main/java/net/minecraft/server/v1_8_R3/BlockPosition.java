// Stand-in for the Minecraft server: v1_8_R3's BlockPosition, not the real server.
package net.minecraft.server.v1_8_R3;

public class BlockPosition extends net.minecraft.server.common.BlockPosition {
	public BlockPosition(int x, int y, int z) {
		super(x, y, z);
	}
}
