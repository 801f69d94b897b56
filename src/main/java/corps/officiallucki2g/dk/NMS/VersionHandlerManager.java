package corps.officiallucki2g.dk.NMS;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

/**
 * Chooses the handler for the running server: the registered mod that Bukkit.getVersion() names,
 * and in it the class for the package version of the server's class, such as "v1_10_R1".
 */
public class VersionHandlerManager
{
	private static final List<VersionHandler> mods = new ArrayList<>();
	private static INMSHandler handler;

	public static void registerServerMod(final VersionHandler mod)
	{
		VersionHandlerManager.mods.add(mod);
	}

	/**
	 * Throws when no registered mod has a handler for this server, which aborts enabling.
	 */
	public static void init()
	{
		final String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
		for (final VersionHandler mod : VersionHandlerManager.mods)
		{
			final Class<? extends INMSHandler> type = mod.getVersions().get(version);
			if (Bukkit.getVersion().contains(mod.getName()) && (type != null))
				try
				{
					VersionHandlerManager.handler = type.newInstance();
					return;
				}
				catch (final ReflectiveOperationException e)
				{
					throw new IllegalStateException("Could not create the handler for " + version, e);
				}
		}
		throw new IllegalStateException("No handler for server version " + version + " (" + Bukkit.getVersion() + ")");
	}

	public static INMSHandler getNMSHandler()
	{
		return VersionHandlerManager.handler;
	}
}
