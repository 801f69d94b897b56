package org.bukkit.craftbukkit.v1_11_R1;

import java.io.File;
import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** A running server of a version that the plug-in has no handler for. */
public class CraftServer extends Server {
	public CraftServer(File folder) throws IOException {
		super(folder);
	}

	@Override
	protected World newWorld(String name) {
		return new World(name);
	}

	@Override
	protected Player newPlayer(String name, Location location) {
		return null;
	}
}
