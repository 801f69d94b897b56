// Stand-in for the Minecraft server: the running server that the version's CraftServer extends.
// It keeps the worlds, players, plug-ins and scheduler, and prints and records what it shows.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public abstract class Server {
	private final File folder;
	private final File namesFile;
	private final Set<String> knownNames = new LinkedHashSet<>();
	private final List<World> worlds = new ArrayList<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<String> log = new ArrayList<>();

	protected Server(File folder) throws IOException {
		this.folder = folder;
		namesFile = new File(folder, "players.txt");
		if (namesFile.exists())
			knownNames.addAll(Files.readAllLines(namesFile.toPath(), StandardCharsets.UTF_8));
	}

	/** Creates the running server of a version such as "v1_10_R1", with the worlds "world" and "world_nether". */
	public static Server start(String version, File folder) throws Exception {
		Server server = (Server) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer")
				.getConstructor(File.class).newInstance(folder);
		Bukkit.setServer(server);
		server.worlds.add(server.newWorld("world"));
		server.worlds.add(server.newWorld("world_nether"));
		return server;
	}

	protected abstract World newWorld(String name);

	protected abstract Player newPlayer(String name, Location location);

	/** An offline-mode server takes a player's UUID from their name. */
	public static UUID uuidOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String getVersion() {
		// Gives the package name after its 23-character "org.bukkit.craftbukkit." prefix, for
		// example v1_10_R1, in brackets, where Spigot names the game version there.
		return "git-Spigot stand-in (" + getClass().getPackage().getName().substring(23) + ")";
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		// Matches the name exactly, unlike CraftBukkit, which looks worlds up without regard to
		// case.
		for (World world : worlds)
			if (world.getName().equals(name))
				return world;
		return null;
	}

	public Collection<Player> getOnlinePlayers() {
		// Returns a copy taken now, so later joins do not show in it, unlike CraftBukkit, which
		// returns a live read-only view.
		return new ArrayList<>(players.values());
	}

	public Player getPlayer(String name) {
		// Finds only an exact, case-sensitive name, unlike Bukkit, which also matches regardless
		// of case or by the start of a name.
		return players.get(name);
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		String found = null;
		for (String name : knownNames)
			if (uuidOf(name).equals(id))
				found = name;
		final String name = found;
		return () -> name;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** Prints a line of what the server shows, and keeps it. */
	public void log(String line) {
		log.add(line);
		System.out.println(line);
	}

	public List<String> getLog() {
		return log;
	}

	/** Reads plugin.yml from the jar (or classes folder), creates the plug-in, loads and enables it. */
	public JavaPlugin loadPlugin(File jar) throws Exception {
		JavaPlugin plugin = pluginManager.loadPlugin(jar, new File(folder, "plugins"));
		plugin.onLoad();
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public Player join(String name, double x, double y, double z) throws IOException {
		return join(name, worlds.get(0), x, y, z);
	}

	public Player join(String name, World world, double x, double y, double z) throws IOException {
		Player player = newPlayer(name, new Location(world, x, y, z));
		players.put(name, player);
		if (knownNames.add(name))
			Files.write(namesFile.toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		log(name + " joined at " + player.getLocation());
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** The player dies where they stand and drops their inventory; returns what is left to drop. */
	public List<ItemStack> kill(Player player) {
		List<ItemStack> drops = new ArrayList<>();
		for (ItemStack item : player.getInventory().getContents())
			if (item != null)
				drops.add(item);
		pluginManager.callEvent(new PlayerDeathEvent(player, drops));
		log(player.getName() + " died at " + player.getLocation() + ", drops: " + drops);
		player.getInventory().clear();
		return drops;
	}

	public void respawn(Player player) {
		pluginManager.callEvent(new PlayerRespawnEvent(player));
	}

	public Entity getEntity(int id) {
		for (World world : worlds)
			for (Entity entity : world.getEntities())
				if (entity.getEntityId() == id)
					return entity;
		return null;
	}

	public void click(Player player, Entity entity) {
		pluginManager.callEvent(new PlayerInteractAtEntityEvent(player, entity));
	}

	/** Moves every stack of the inventory the player has open into the player's own. */
	public void take(Player player) {
		Inventory open = player.getOpenInventory();
		ItemStack[] contents = open.getContents();
		for (int slot = 0; slot < contents.length; slot++)
			if (contents[slot] != null && player.getInventory().addItem(contents[slot]).isEmpty())
				open.setItem(slot, null);
	}

	public void close(Player player) {
		Inventory open = player.getOpenInventory();
		if (open == null)
			return;
		player.closeInventory();
		pluginManager.callEvent(new InventoryCloseEvent(open));
	}

	public void stop() {
		pluginManager.disablePlugins();
		log("Server stopped");
	}
}
