// Stand-in for the Minecraft server: the Bukkit API's Enchantment, only a few, not the real server.
package org.bukkit.enchantments;

public enum Enchantment {
	PROTECTION_ENVIRONMENTAL, DAMAGE_ALL, DIG_SPEED, DURABILITY, FIRE_ASPECT, ARROW_DAMAGE;

	public String getName() {
		return name();
	}

	/** The enchantment of that name, or null. */
	public static Enchantment getByName(String name) {
		for (Enchantment enchantment : values())
			if (enchantment.name().equals(name))
				return enchantment;
		return null;
	}
}
