// Stand-in for the Minecraft server: v1_9_R2's MathHelper, not the real server.
package net.minecraft.server.v1_9_R2;

public class MathHelper extends net.minecraft.server.common.MathHelper {
}
