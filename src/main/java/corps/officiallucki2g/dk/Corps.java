/*
 * Plugin entry point that registers version-specific handler classes, reads config options into
 * static fields used by the listeners and CorpManager, and builds the death message shown to
 * players. Bukkit calls onLoad before onEnable, so the Spigot mappings are registered before
 * VersionHandlerManager.init runs. onEnable then loads the options, optionally respawns saved
 * bodies and registers the listeners. onDisable saves bodies through the same handler. canAccess
 * and getAccessReason decide, for the configured AccessType, whether a player may open a body.
 */
package corps.officiallucki2g.dk;

import corps.officiallucki2g.dk.NMS.INMSHandler;
import corps.officiallucki2g.dk.NMS.VersionHandler;
import corps.officiallucki2g.dk.NMS.VersionHandlerManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Corps extends JavaPlugin implements Listener
{
	/**
	 * How bodies may be opened: by anyone, only by the player whose UUID the body carries, after a
	 * wait, or with a permission. Chosen by the access config key.
	 */
	public static enum AccessType
	{
		ALL, PLAYER, TIMED, PERMISSION;
	}

	public static AccessType access;
	/**
	 * Read only when access is TIMED; otherwise it stays 0.
	 */
	public static int accesstime;
	public static String accessperm;
	public static String mainPrefix;
	public static String warnPrefix;
	public static String invname;
	public static boolean countdown;
	/**
	 * Value of the time key. canAccess subtracts accesstime from it to get the TIMED threshold.
	 */
	public static int counter;
	public static boolean deathmsg;
	public static boolean d_msg_loc;
	public static boolean d_holo;
	public static boolean effects_dead;
	public static boolean effects_removal;
	public static boolean effects_while_d;
	public static FireworkEffect firework_dead;
	public static FireworkEffect firework_removal;
	public static FireworkEffect firework_while_d;
	public static ArrayList<ParticleEffect> d_particles;
	public static ArrayList<ParticleEffect> r_particles;
	public static int while_d_time;
	public static int fw_height;
	private boolean savebodies;
	public static HashMap<Player, Location> death_loc;
	public static HashMap<Player, Inventory> death_inv;
	public static boolean emptyinv_cd;

	public static int empty_cd;

	public void onLoad()
	{
		// Maps each server package version string to the handler class for that version.
		final VersionHandler spigot = new VersionHandler("Spigot");
		spigot.getVersions().put("v1_10_R1", corps.officiallucki2g.dk.NMS.versions.version_1_10.spigot_v1_10_R1.class);
		spigot.getVersions().put("v1_9_R2", corps.officiallucki2g.dk.NMS.versions.version_1_9.spigot_v1_9_R2.class);
		spigot.getVersions().put("v1_9_R1", corps.officiallucki2g.dk.NMS.versions.version_1_9.spigot_v1_9_R1.class);
		spigot.getVersions().put("v1_8_R3", corps.officiallucki2g.dk.NMS.versions.version_1_8.spigot_v1_8_R3.class);
		spigot.getVersions().put("v1_8_R2", corps.officiallucki2g.dk.NMS.versions.version_1_8.spigot_v1_8_R2.class);
		spigot.getVersions().put("v1_8_R1", corps.officiallucki2g.dk.NMS.versions.version_1_8.spigot_v1_8_R1.class);
		VersionHandlerManager.registerServerMod(spigot);
	}

	public void onEnable()
	{
		// Must come before anything that calls getNMSHandler, such as CorpManager.setup further
		// down.
		VersionHandlerManager.init();
		Corps.death_loc = new HashMap<Player, Location>();
		Corps.death_inv = new HashMap<Player, Inventory>();
		Corps.d_particles = new ArrayList<>();
		Corps.r_particles = new ArrayList<>();
		this.saveDefaultConfig();
		// valueOf throws IllegalArgumentException unless access is exactly one of the four enum
		// names, which aborts enabling.
		Corps.access = AccessType.valueOf(this.getConfig().getString("access"));
		if (Corps.access == AccessType.TIMED)
			Corps.accesstime = this.getConfig().getInt("accesstime");
		else if (Corps.access == AccessType.PERMISSION)
			Corps.accessperm = this.getConfig().getString("accesspermission");
		Corps.invname = this.getConfig().getString("inv_name");
		this.savebodies = this.getConfig().getBoolean("savebodies");
		Corps.deathmsg = this.getConfig().getBoolean("deathmsg");
		Corps.d_msg_loc = this.getConfig().getBoolean("d_msg_loc");
		Corps.countdown = this.getConfig().getBoolean("cd");
		Corps.d_holo = this.getConfig().getBoolean("d_holo");
		Corps.effects_dead = this.getConfig().getBoolean("effects_death");
		Corps.effects_removal = this.getConfig().getBoolean("effects_removal");
		Corps.effects_while_d = this.getConfig().getBoolean("effects_dead");
		if (Corps.effects_dead)
		{
			boolean on = this.getConfig().getConfigurationSection("death_effects.fireworks").getBoolean("active");
			if (on)
			{
				// Colors are "r:g:b" decimal triples such as "255:0:0". Color.fromRGB rejects
				// components outside 0 to 255.
				String[] colorc = this.getConfig().getString("death_effects.fireworks.color").split(":");
				Color color = Color.fromRGB(Integer.parseInt(colorc[0]), Integer.parseInt(colorc[1]),
						Integer.parseInt(colorc[2]));

				String[] fadec = this.getConfig().getString("death_effects.fireworks.fade").split(":");
				Color fade = Color.fromRGB(Integer.parseInt(fadec[0]), Integer.parseInt(fadec[1]),
						Integer.parseInt(fadec[2]));
				Corps.firework_dead = FireworkEffect.builder().flicker(true).withColor(color).withFade(fade)
						.with(FireworkEffect.Type.BALL_LARGE).trail(true).build();
			}
			on = this.getConfig().getConfigurationSection("death_effects.particles").getBoolean("active");
			if (on)
				for (String s : this.getConfig().getStringList("death_effects.particles.list"))
				{
					Corps.d_particles.add(ParticleEffect.fromName(s));
				}

		}
		if (Corps.effects_removal)
		{
			boolean on = this.getConfig().getConfigurationSection("remove_effects.fireworks").getBoolean("active");
			if (on)
			{
				String[] colorc = this.getConfig().getString("remove_effects.fireworks.color").split(":");
				Color color = Color.fromRGB(Integer.parseInt(colorc[0]), Integer.parseInt(colorc[1]),
						Integer.parseInt(colorc[2]));

				String[] fadec = this.getConfig().getString("remove_effects.fireworks.fade").split(":");
				Color fade = Color.fromRGB(Integer.parseInt(fadec[0]), Integer.parseInt(fadec[1]),
						Integer.parseInt(fadec[2]));
				Corps.firework_removal = FireworkEffect.builder().flicker(true).withColor(color).withFade(fade)
						.with(FireworkEffect.Type.BALL_LARGE).trail(true).build();
			}
			on = this.getConfig().getConfigurationSection("remove_effects.particles").getBoolean("active");
			if (on)
				for (String s : this.getConfig().getStringList("remove_effects.particles.list"))
				{
					Corps.r_particles.add(ParticleEffect.fromName(s));
				}

		}
		if (Corps.effects_while_d)
		{
			boolean on = this.getConfig().getConfigurationSection("dead_effects.fireworks").getBoolean("active");
			if (on)
			{
				String[] colorc = this.getConfig().getString("dead_effects.fireworks.color").split(":");
				Color color = Color.fromRGB(Integer.parseInt(colorc[0]), Integer.parseInt(colorc[1]),
						Integer.parseInt(colorc[2]));

				String[] fadec = this.getConfig().getString("dead_effects.fireworks.fade").split(":");
				Color fade = Color.fromRGB(Integer.parseInt(fadec[0]), Integer.parseInt(fadec[1]),
						Integer.parseInt(fadec[2]));
				// Height and time are read only when the dead-effects firework is active;
				// otherwise they stay 0.
				Corps.fw_height = this.getConfig().getInt("dead_effects.fireworks.height");
				Corps.while_d_time = this.getConfig().getInt("dead_effects.time");
				Corps.firework_while_d = FireworkEffect.builder().flicker(true).withColor(color).withFade(fade)
						.with(FireworkEffect.Type.BALL_LARGE).trail(true).build();
			}
		}
		Corps.emptyinv_cd = this.getConfig().getBoolean("emptyinv_cd");
		if (Corps.emptyinv_cd)
			Corps.empty_cd = this.getConfig().getInt("empty_cd");
		Corps.counter = this.getConfig().getInt("time");
		Corps.mainPrefix = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("mainPrefix"));
		Corps.warnPrefix = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("warnPrefix"));
		// Runs after invname is set, because CorpManager.getInventory builds inventory titles from
		// it. A failure is printed and enabling continues.
		if (this.savebodies)
			try
		{
				CorpManager.getInstance().setup();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		// Listeners are registered last, after every static option they read has been set.
		final PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new PlayerDeath(), this);
		pm.registerEvents(new PlayerClick(), this);
		pm.registerEvents(new PlayerJoin(), this);
	}

	public void onDisable()
	{
		if (this.savebodies)
			try
		{
			// Any exception is printed so that disabling still completes.
			VersionHandlerManager.getNMSHandler().save();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	public static Plugin getPlugin()
	{
		// Looks the plugin up by the name Cadavers. This returns null if the plugin is registered
		// under another name.
		return Bukkit.getPluginManager().getPlugin("Cadavers");
	}

	/**
	 * Builds the death message lines. Each line after the header is padded relative to the
	 * header's visible width.
	 */
	public static ArrayList<String> getDeathMsg(final Player p, final Location location)
	{
		final ArrayList<String> msg = new ArrayList<>();
		int size = 0;
		String s = ChatColor.GOLD + "+ " + ChatColor.YELLOW + ChatColor.STRIKETHROUGH + "--------- "
				+ Corps.mainPrefix + ChatColor.YELLOW + ChatColor.STRIKETHROUGH + " ---------" + ChatColor.GOLD + " +";
		// split("") yields one element per character, so size is the stripped header length minus
		// 2. The header has 24 fixed characters, so a 5-character prefix gives 29 - 2 = 27.
		String[] splitter = ChatColor.stripColor(s).split("");
		size = splitter.length - 2;
		msg.add(s);
		msg.add(Corps.center(ChatColor.GRAY + "" + ChatColor.BOLD + "R.I.P", size));
		msg.add(Corps.center(ChatColor.YELLOW + "   " + p.getName(), size));
		msg.add(ChatColor.WHITE + "");
		// Coordinates are added only when d_msg_loc is set.
		if (Corps.d_msg_loc)
		{
			msg.add(Corps.center(ChatColor.GOLD + "" + ChatColor.BOLD + "Death Location", size));
			msg.add(Corps.center(ChatColor.YELLOW + "" + ChatColor.BOLD + "x: " + ChatColor.GRAY + location.getX(),
					size));
			msg.add(Corps.center(ChatColor.YELLOW + "" + ChatColor.BOLD + "y: " + ChatColor.GRAY + location.getY(),
					size));
			msg.add(Corps.center(ChatColor.YELLOW + "" + ChatColor.BOLD + "z: " + ChatColor.GRAY + location.getZ(),
					size));
		}
		msg.add(ChatColor.WHITE + "");
		msg.add(Corps.center(ChatColor.GRAY + "  Your loot can be found at your", size));
		msg.add(Corps.center(ChatColor.GRAY + "  death location!", size));
		msg.add(Corps.end(size));
		return msg;
	}

	/**
	 * Pads msg on the left. The gap is halved with integer division before rounding, then scaled
	 * by 1.6 spaces per step. With textsize 27 and "R.I.P" (5 characters), this gives 22 / 2 = 11
	 * and round(17.6) = 18 spaces. If msg is wider than textsize, no padding is added.
	 */
	public static String center(String msg, final int textsize)
	{
		final String[] msgsize = ChatColor.stripColor(msg).split("");
		final int space = Math.round((textsize - msgsize.length) / 2);
		String newmsg = "";
		for (int i = 0; i < Math.round(space * 1.6); i++)
		{
			newmsg += " ";
		}
		return newmsg + msg;
	}

	/**
	 * Builds a footer with size - 2 dashes between "+ " and " +", so its visible width, size + 2,
	 * equals the header's. With size 27, that is 25 dashes and 29 characters.
	 */
	public static String end(final int size)
	{
		String msg = ChatColor.GOLD + "+ " + ChatColor.YELLOW + ChatColor.STRIKETHROUGH;
		final int newsize = size - 2;
		for (int i = 0; i < newsize; i++)
		{
			msg += "-";
		}
		return msg + ChatColor.GOLD + " +";
	}

	/**
	 * Returns 1 as soon as a non-air stack is found and 0 otherwise, so it tells an empty
	 * inventory from a non-empty one rather than counting items.
	 */
	public static int getContentSize(final Inventory inv)
	{
		int size = 0;
		for (final ItemStack st : inv.getContents())
		{
			if ((st != null) && (st.getType() != Material.AIR))
			{
				size++;
				break;
			}
		}
		return size;
	}

	public static boolean canAccess(final Player p, final INMSHandler.Corp corp)
	{
		boolean can = false;
		if (Corps.access == AccessType.ALL)
		{
			can = true;
		}
		else if (Corps.access == AccessType.PLAYER)
		{
			if (corp.getUuid().equals(p.getUniqueId()))
				can = true;
		}
		else if (Corps.access == AccessType.TIMED)
		{
			// TIMED opens once the body's counter drops below counter - accesstime. With time 300
			// and accesstime 60, the body opens when its counter is 239 or less.
			if ((Corps.counter - Corps.accesstime) > corp.getCounter())
				can = true;
		}
		else if (Corps.access == AccessType.PERMISSION)
		{
			if (p.hasPermission(Corps.accessperm))
				can = true;
		}

		return can;
	}

	/**
	 * Explains a denial for the message PlayerClick sends. ALL yields an empty string.
	 */
	public static String getAccessReason(final INMSHandler.Corp corp)
	{
		String s = "";
		if (Corps.access == AccessType.PLAYER)
			s = ChatColor.BOLD + "Only the cadaver's player can access!";
		else if (Corps.access == AccessType.TIMED)
			s = ChatColor.BOLD + "You can first access in: "
					+ (corp.getCounter() - (Corps.counter - Corps.accesstime)) + " seconds!";
		else if (Corps.access == AccessType.PERMISSION)
			s = ChatColor.BOLD + "You're missing permission: " + Corps.accessperm;

		return s;
	}
}
