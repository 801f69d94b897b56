// Stand-in for the Minecraft server: a world that holds entities and shows particles, not the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class World {
	private final String name;
	private final List<Entity> entities = new ArrayList<>();
	private final Spigot spigot = new Spigot();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds the entity by reflection and only records it; Bukkit adds it to the game world.
	 */
	public <T extends Entity> T spawn(Location location, Class<T> type) {
		T entity;
		try {
			entity = type.getConstructor(Location.class).newInstance(location.clone());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
		}
		entities.add(entity);
		Bukkit.getServer().log("Entity spawned: " + entity);
		return entity;
	}

	public Entity spawnEntity(Location location, EntityType type) {
		return spawn(location, type.getEntityClass());
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	public void removeEntity(Entity entity) {
		if (entities.remove(entity))
			Bukkit.getServer().log("Entity removed: " + entity);
	}

	public Spigot spigot() {
		return spigot;
	}

	public class Spigot {
		/** Shows a particle effect to each player in this world within radius blocks of location. */
		public void playEffect(Location location, Effect effect, int id, int data, float offsetX, float offsetY,
				float offsetZ, float speed, int particleCount, int radius) {
			// Only logs each player in range; Spigot sends those players particle packets.
			for (Player player : Bukkit.getOnlinePlayers()) {
				Location at = player.getLocation();
				double dx = at.getX() - location.getX(), dy = at.getY() - location.getY(), dz = at.getZ() - location.getZ();
				if (at.getWorld() == World.this && dx * dx + dy * dy + dz * dz <= (double) radius * radius)
					Bukkit.getServer().log("Particle " + effect + " x" + particleCount + " at " + location + " (offset "
							+ offsetX + " " + offsetY + " " + offsetZ + ", speed " + speed + ") shown to " + player.getName());
			}
		}
	}
}
