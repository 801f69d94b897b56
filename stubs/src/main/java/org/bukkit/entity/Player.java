// Stand-in for the Minecraft server: the Bukkit API's Player, not the real server. What the server sends
// to the player (messages, packets, block changes, inventories) is printed and kept in the server's log.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.Inventory;

public class Player extends Entity implements OfflinePlayer {
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final Inventory inventory = new Inventory(36, "container.inventory");
	private Inventory open;

	protected Player(String name, Location location) {
		super(EntityType.PLAYER, location);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return Server.uuidOf(name);
	}

	public void sendMessage(String message) {
		Bukkit.getServer().log("Message to " + name + ": " + ChatColor.stripColor(message));
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void openInventory(Inventory inv) {
		open = inv;
		Bukkit.getServer().log("Inventory opened for " + name + ": " + inv);
	}

	public Inventory getOpenInventory() {
		return open;
	}

	public void closeInventory() {
		open = null;
	}

	public void sendBlockChange(Location location, Material material, byte data) {
		Bukkit.getServer().log("Block change to " + name + ": " + material + ":" + data + " at " + location);
	}

	/** Takes a packet that the player's connection sends. */
	public void receive(Object packet) {
		Bukkit.getServer().log("Packet to " + name + ": " + packet);
	}
}
