// Stand-in for the Minecraft server: v1_10_R1's CraftServer, not the real server. The package of the running server's class
// names its version.
package org.bukkit.craftbukkit.v1_10_R1;

import java.io.File;
import java.io.IOException;

import net.minecraft.server.v1_10_R1.MinecraftServer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class CraftServer extends Server {
	private final MinecraftServer console = new MinecraftServer();

	public CraftServer(File folder) throws IOException {
		super(folder);
	}

	public MinecraftServer getServer() {
		return console;
	}

	@Override
	protected World newWorld(String name) {
		return new CraftWorld(name);
	}

	@Override
	protected Player newPlayer(String name, Location location) {
		return new CraftPlayer(this, name, location);
	}
}
