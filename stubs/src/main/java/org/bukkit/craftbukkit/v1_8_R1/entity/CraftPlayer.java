// Stand-in for the Minecraft server: v1_8_R1's CraftPlayer, not the real server. Its handle's connection hands
// each packet to this player.
package org.bukkit.craftbukkit.v1_8_R1.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.common.PlayerConnection;
import net.minecraft.server.v1_8_R1.EntityPlayer;
import net.minecraft.server.v1_8_R1.PlayerInteractManager;
import net.minecraft.server.v1_8_R1.WorldServer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R1.CraftServer;
import org.bukkit.craftbukkit.v1_8_R1.CraftWorld;
import org.bukkit.entity.Player;

public class CraftPlayer extends Player {
	private final EntityPlayer handle;

	/**
	 * Makes its own handle from name and location; CraftBukkit's CraftPlayer is given the server's
	 * existing EntityPlayer instead.
	 */
	public CraftPlayer(CraftServer server, String name, Location location) {
		super(name, location);
		WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
		handle = new EntityPlayer(server.getServer(), world, new GameProfile(getUniqueId(), name),
				new PlayerInteractManager(world));
		handle.playerConnection = new PlayerConnection(this);
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public GameProfile getProfile() {
		return handle.getProfile();
	}
}
