// Stand-in for the Minecraft server: what the versions' MathHelper share, not the real server.
package net.minecraft.server.common;

public class MathHelper {
	public static int floor(double value) {
		return (int) Math.floor(value);
	}
}
