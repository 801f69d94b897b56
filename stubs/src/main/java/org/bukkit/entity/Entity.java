// Stand-in for the Minecraft server: the Bukkit API's Entity, not the real server. Its ids come from the
// same running count as the server's own entities.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private final int id = net.minecraft.server.common.Entity.nextId();
	private final EntityType type;
	private final Location location;
	private String customName;

	protected Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	public int getEntityId() {
		return id;
	}

	public EntityType getType() {
		return type;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	public void remove() {
		getWorld().removeEntity(this);
	}

	@Override
	public String toString() {
		return id + " " + type + " at " + location + (customName == null ? "" : " \"" + customName + "\"");
	}
}
