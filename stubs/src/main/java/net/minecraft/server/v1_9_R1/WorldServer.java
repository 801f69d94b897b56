// Stand-in for the Minecraft server: v1_9_R1's WorldServer, not the real server.
package net.minecraft.server.v1_9_R1;

public class WorldServer {
}
