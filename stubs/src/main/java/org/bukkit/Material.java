// Stand-in for the Minecraft server: the Bukkit API's Material with the numeric ids of 1.8 to 1.10,
// only a few of them, not the real server.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), BEDROCK(7), BED_BLOCK(26), ARROW(262), DIAMOND(264), IRON_INGOT(265), DIAMOND_SWORD(276),
	BREAD(297), DIAMOND_CHESTPLATE(311), BOW(261), GOLDEN_APPLE(322);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values())
			if (material.id == id)
				return material;
		return null;
	}
}
