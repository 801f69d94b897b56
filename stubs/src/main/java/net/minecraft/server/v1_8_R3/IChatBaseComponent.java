// Stand-in for the Minecraft server: v1_8_R3's IChatBaseComponent, not the real server.
package net.minecraft.server.v1_8_R3;

public interface IChatBaseComponent {
}
