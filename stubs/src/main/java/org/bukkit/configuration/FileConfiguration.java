// Stand-in for the Minecraft server: the Bukkit API's FileConfiguration, not the real server.
package org.bukkit.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileConfiguration extends ConfigurationSection {
	protected FileConfiguration() {
		super("");
	}

	public abstract void load(InputStream in) throws IOException;

	public abstract void save(File file) throws IOException;

	public void load(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		}
	}
}
