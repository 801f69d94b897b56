// Stand-in for the Minecraft server: v1_8_R3's WorldServer, not the real server.
package net.minecraft.server.v1_8_R3;

public class WorldServer {
}
