// Stand-in for the Minecraft server: v1_9_R1's MinecraftServer, not the real server.
package net.minecraft.server.v1_9_R1;

public class MinecraftServer {
}
