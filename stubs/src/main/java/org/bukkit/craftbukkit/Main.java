// Stand-in for the Minecraft server: its start, not the real server. It starts the server of a version,
// loads one plug-in jar and runs console commands read from standard input, one a line.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Main {
	private static final String USAGE = "Usage: join <player> [x y z [world]] | give <player> <material> [amount]"
			+ " [ENCHANTMENT:level ...] | perm <player> <permission> | kill <player> | respawn <player>"
			+ " | tick <n> | entities | click <player> <entity id> | take <player> | close <player> | stop";

	private Main() {
	}

	/**
	 * Takes exactly a plug-in jar and a version, unlike CraftBukkit's Main, which parses server
	 * options; each later input line is one command, and a bad one prints the usage and reading
	 * goes on.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("Usage: java -jar <server jar> <plug-in jar> <version, such as v1_10_R1>");
			return;
		}
		Server server = Server.start(args[1], new File("."));
		server.loadPlugin(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
			try {
				if (!line.trim().isEmpty())
					run(server, line.trim().split("\\s+"));
			} catch (RuntimeException e) {
				System.out.println(USAGE);
			}
		server.stop();
	}

	private static void run(Server server, String[] args) throws Exception {
		Player player = args.length > 1 ? server.getPlayer(args[1]) : null;
		if (player == null && !args[0].equals("join") && !args[0].equals("tick") && !args[0].equals("entities"))
			throw new IllegalArgumentException("no such player");
		switch (args[0]) {
		case "join":
			server.join(args[1], Objects.requireNonNull(server.getWorld(args.length > 5 ? args[5] : "world")),
					args.length > 4 ? Double.parseDouble(args[2]) : 0,
					args.length > 4 ? Double.parseDouble(args[3]) : 64, args.length > 4 ? Double.parseDouble(args[4]) : 0);
			break;
		case "give":
			int next = args.length > 3 && args[3].matches("\\d+") ? 4 : 3;
			ItemStack item = new ItemStack(Material.valueOf(args[2].toUpperCase()), next == 4 ? Integer.parseInt(args[3]) : 1);
			ItemMeta meta = item.getItemMeta();
			for (int i = next; i < args.length; i++) {
				String[] enchantment = args[i].split(":");
				meta.addEnchant(Enchantment.valueOf(enchantment[0].toUpperCase()), Integer.parseInt(enchantment[1]), true);
			}
			item.setItemMeta(meta);
			player.getInventory().addItem(item);
			break;
		case "perm":
			player.addPermission(args[2]);
			break;
		case "kill":
			server.kill(player);
			break;
		case "respawn":
			server.respawn(player);
			break;
		case "tick":
			server.getScheduler().tick(Integer.parseInt(args[1]));
			break;
		case "entities":
			for (World world : server.getWorlds())
				for (Entity entity : world.getEntities())
					System.out.println(entity);
			break;
		case "click":
			server.click(player, Objects.requireNonNull(server.getEntity(Integer.parseInt(args[2]))));
			break;
		case "take":
			server.take(player);
			break;
		case "close":
			server.close(player);
			break;
		default:
			throw new IllegalArgumentException(args[0]);
		}
	}
}
