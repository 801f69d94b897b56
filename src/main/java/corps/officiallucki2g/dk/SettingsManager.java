package corps.officiallucki2g.dk;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manager of a YAML file in the plugin's data folder. The bodies file, bodies.yml, holds the saved
 * corpses and is created when absent. A set is written to the file at once.
 */
public class SettingsManager
{
	private static SettingsManager bodies;

	private final File file;
	private final YamlConfiguration config;

	private SettingsManager(final String name)
	{
		this.file = new File(Corps.getPlugin().getDataFolder(), name);
		try
		{
			this.file.getParentFile().mkdirs();
			this.file.createNewFile();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		this.config = YamlConfiguration.loadConfiguration(this.file);
	}

	public static SettingsManager getBodies()
	{
		if (SettingsManager.bodies == null)
			SettingsManager.bodies = new SettingsManager("bodies.yml");
		return SettingsManager.bodies;
	}

	public boolean contains(final String path)
	{
		return this.config.contains(path);
	}

	public Object get(final String path)
	{
		return this.config.get(path);
	}

	public void set(final String path, final Object value)
	{
		this.config.set(path, value);
		this.save();
	}

	public ConfigurationSection createSection(final String path)
	{
		return this.config.createSection(path);
	}

	public void save()
	{
		try
		{
			this.config.save(this.file);
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}
}
