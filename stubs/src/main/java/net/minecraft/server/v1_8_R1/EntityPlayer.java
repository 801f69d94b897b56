// Stand-in for the Minecraft server: v1_8_R1's EntityPlayer, not the real server.
package net.minecraft.server.v1_8_R1;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.common.Entity;
import net.minecraft.server.common.PlayerConnection;

public class EntityPlayer extends Entity {
	public PlayerConnection playerConnection;

	public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
		super(profile);
	}
}
