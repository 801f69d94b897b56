// Stand-in for the Minecraft server: what the versions' net.minecraft.server entities share, not the
// real server. Entity ids come from one running count.
package net.minecraft.server.common;

import com.mojang.authlib.GameProfile;

public class Entity {
	private static int count;
	private final int id = nextId();
	private final GameProfile profile;

	protected Entity(GameProfile profile) {
		this.profile = profile;
	}

	public static synchronized int nextId() {
		return ++count;
	}

	public int getId() {
		return id;
	}

	public GameProfile getProfile() {
		return profile;
	}
}
