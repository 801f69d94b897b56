// Stand-in for the Minecraft server: v1_8_R3's MinecraftServer, not the real server.
package net.minecraft.server.v1_8_R3;

public class MinecraftServer {
}
