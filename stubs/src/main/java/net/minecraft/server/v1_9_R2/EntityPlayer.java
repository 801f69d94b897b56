// Stand-in for the Minecraft server: v1_9_R2's EntityPlayer, not the real server.
package net.minecraft.server.v1_9_R2;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.common.Entity;
import net.minecraft.server.common.PlayerConnection;

public class EntityPlayer extends Entity {
	public PlayerConnection playerConnection;

	public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
		super(profile);
	}
}
