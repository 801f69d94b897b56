// Stand-in for the Minecraft server: v1_8_R3's MathHelper, not the real server.
package net.minecraft.server.v1_8_R3;

public class MathHelper extends net.minecraft.server.common.MathHelper {
}
