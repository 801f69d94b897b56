// Stand-in for the Minecraft server: v1_10_R1's MinecraftServer, not the real server.
package net.minecraft.server.v1_10_R1;

public class MinecraftServer {
}
