// Stand-in for the Minecraft server: v1_10_R1's WorldServer, not the real server.
package net.minecraft.server.v1_10_R1;

public class WorldServer {
}
