// Stand-in for the Minecraft server: the Bukkit API's particle effects, only a few, not the real server.
package org.bukkit;

public enum Effect {
	FLAME, HEART, CLOUD, PORTAL, LARGE_SMOKE, EXPLOSION_LARGE, HAPPY_VILLAGER;
}
