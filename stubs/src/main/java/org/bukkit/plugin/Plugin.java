// Stand-in for the Minecraft server: the Bukkit API's Plugin, not the real server.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	String getName();

	File getDataFolder();
}
