// Stand-in for the Minecraft server: the Bukkit API's Firework, not the real server. A launched firework
// detonates by itself after its flight, 10 ticks per power level plus 10.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
	private FireworkMeta meta = new FireworkMeta();
	private boolean detonated;

	public Firework(Location location) {
		super(EntityType.FIREWORK, location);
	}

	public FireworkMeta getFireworkMeta() {
		return meta;
	}

	public void setFireworkMeta(FireworkMeta fireworkMeta) {
		meta = fireworkMeta;
		Bukkit.getScheduler().scheduleSyncDelayedTask(null, this::detonate, 10L * (meta.getPower() + 1));
	}

	public void detonate() {
		if (detonated)
			return;
		detonated = true;
		Bukkit.getServer().log("Firework detonated at " + getLocation() + ": " + meta.getEffects() + " power "
				+ meta.getPower());
		remove();
	}
}
