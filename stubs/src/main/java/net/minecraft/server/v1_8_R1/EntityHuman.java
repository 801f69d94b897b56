// Stand-in for the Minecraft server: v1_8_R1's EntityHuman, with the methods that handlers override, not the real server.
package net.minecraft.server.v1_8_R1;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.common.Entity;

public abstract class EntityHuman extends Entity {
	private final DataWatcher dataWatcher = new DataWatcher();

	public EntityHuman(WorldServer world, GameProfile profile) {
		super(profile);
	}

	public DataWatcher getDataWatcher() {
		return dataWatcher;
	}

	public abstract void sendMessage(IChatBaseComponent message);

	public abstract boolean a(int level, String command);

	public abstract BlockPosition getChunkCoordinates();

	public abstract boolean v();
}
