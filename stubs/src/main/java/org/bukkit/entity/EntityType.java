// Stand-in for the Minecraft server: the Bukkit API's EntityType, only the types used, not the real server.
package org.bukkit.entity;

public enum EntityType {
	ARMOR_STAND(ArmorStand.class), FIREWORK(Firework.class), PLAYER(Player.class);

	private final Class<? extends Entity> entityClass;

	EntityType(Class<? extends Entity> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<? extends Entity> getEntityClass() {
		return entityClass;
	}
}
