package corps.officiallucki2g.dk.NMS;

import java.util.HashMap;
import java.util.Map;

/**
 * A server mod, such as "Spigot", with its handler class for each server package version, such as
 * "v1_10_R1".
 */
public class VersionHandler
{
	private final String name;
	private final Map<String, Class<? extends INMSHandler>> versions = new HashMap<>();

	public VersionHandler(final String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public Map<String, Class<? extends INMSHandler>> getVersions()
	{
		return this.versions;
	}
}
