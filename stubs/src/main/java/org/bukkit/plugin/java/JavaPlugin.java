// Stand-in for the Minecraft server: the Bukkit API's JavaPlugin, not the real server. Its config is the
// data folder's config.yml read over the defaults in the plug-in's jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private String name;
	private File dataFolder;
	private FileConfiguration config;

	/** Called by the server's plug-in loader before onLoad. */
	public final void init(String pluginName, File folder) {
		name = pluginName;
		dataFolder = folder;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public FileConfiguration getConfig() {
		// With no config.yml in the jar this throws here, while Bukkit returns a config without
		// defaults.
		if (config == null)
			try (InputStream defaults = resource("config.yml")) {
				config = new YamlConfiguration();
				config.load(defaults);
				File file = new File(dataFolder, "config.yml");
				if (file.exists()) {
					YamlConfiguration own = YamlConfiguration.loadConfiguration(file);
					for (String key : own.getKeys(true))
						if (!(own.get(key) instanceof ConfigurationSection))
							config.set(key, own.get(key));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return config;
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists())
			try (InputStream in = resource("config.yml")) {
				dataFolder.mkdirs();
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
	}

	private InputStream resource(String file) throws IOException {
		return ((URLClassLoader) getClass().getClassLoader()).findResource(file).openStream();
	}
}
