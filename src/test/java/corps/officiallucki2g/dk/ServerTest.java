package corps.officiallucki2g.dk;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in from the build as the stand-in server runs it, and reads what the server
 * recorded.
 */
abstract class ServerTest
{
	@TempDir
	Path folder;
	Server server;

	static Stream<String> versions()
	{
		return Stream.of("v1_8_R1", "v1_8_R2", "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1");
	}

	/** Starts a server of the version in the test's folder, with the config lines over the defaults. */
	Server start(final String version, final String... config) throws Exception
	{
		if (config.length > 0)
		{
			final Path data = Files.createDirectories(this.folder.resolve("plugins/Cadavers"));
			Files.write(data.resolve("config.yml"), Arrays.asList(config));
		}
		this.server = Server.start(version, this.folder.toFile());
		this.server.loadPlugin(new File("target/classes"));
		return this.server;
	}

	/** The player joins, dies with the items, respawns, and a second later the corpse exists. */
	Player die(final String name, final double x, final double z, final ItemStack... items) throws Exception
	{
		final Player player = this.server.join(name, x, 64, z);
		player.getInventory().addItem(items);
		this.server.kill(player);
		this.server.respawn(player);
		this.server.getScheduler().tick(20);
		return player;
	}

	/** The log lines that contain the text. */
	List<String> log(final String text)
	{
		return this.server.getLog().stream().filter(line -> line.contains(text)).collect(Collectors.toList());
	}

	/** The entities whose names, without colours, contain the text. */
	List<Entity> labels(final String text)
	{
		return this.server.getWorlds().get(0).getEntities().stream().filter(entity -> entity.getCustomName() != null
				&& ChatColor.stripColor(entity.getCustomName()).contains(text)).collect(Collectors.toList());
	}

	/** The first entity whose name, without colours, contains the text, or null. */
	Entity label(final String text)
	{
		return this.labels(text).stream().findFirst().orElse(null);
	}

	String countdown()
	{
		return ChatColor.stripColor(this.label("Disappears in: ").getCustomName()).substring(15);
	}

	void tick(final int ticks)
	{
		this.server.getScheduler().tick(ticks);
	}
}
