// Stand-in for the Minecraft server: the Bukkit API's ArmorStand, not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
	private boolean visible = true, gravity = true, nameVisible;

	public ArmorStand(Location location) {
		super(EntityType.ARMOR_STAND, location);
	}

	public void setVisible(boolean on) {
		visible = on;
	}

	public void setGravity(boolean on) {
		gravity = on;
	}

	public void setCustomNameVisible(boolean on) {
		nameVisible = on;
	}

	@Override
	public String toString() {
		return super.toString() + (visible ? "" : " invisible") + (gravity ? "" : " no-gravity")
				+ (nameVisible ? " name-shown" : "");
	}
}
