/*
 * Keeps a list of player corpses for a 1.8 server and shows each one to clients as a fake player
 * lying in a bed, built from raw packets rather than a real world entity. Creating a Corp snaps
 * its location to the block centre and spawns invisible named armor stands as labels. It may start
 * a once-a-second countdown and play death effects, then sends spawn, bed and teleport packets to
 * every player in the same world. The handler and its inner Corp class share the corpse list:
 * removeBody drops a corpse from it, sendAllCorps replays it to one player, and save writes every
 * entry to the bodies config before removing its labels.
 */
package corps.officiallucki2g.dk.NMS.versions.version_1_8;

import com.mojang.authlib.GameProfile;

import corps.officiallucki2g.dk.CorpManager;
import corps.officiallucki2g.dk.Corps;
import corps.officiallucki2g.dk.NMS.INMSHandler;
import corps.officiallucki2g.dk.ParticleEffect;
import corps.officiallucki2g.dk.SettingsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R1.BlockPosition;
import net.minecraft.server.v1_8_R1.DataWatcher;
import net.minecraft.server.v1_8_R1.EntityHuman;
import net.minecraft.server.v1_8_R1.EntityPlayer;
import net.minecraft.server.v1_8_R1.IChatBaseComponent;
import net.minecraft.server.v1_8_R1.MathHelper;
import net.minecraft.server.v1_8_R1.MinecraftServer;
import net.minecraft.server.v1_8_R1.PacketPlayOutBed;
import net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_8_R1.PlayerInteractManager;
import net.minecraft.server.v1_8_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_8_R1.CraftServer;
import org.bukkit.craftbukkit.v1_8_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.FireworkMeta;

public class spigot_v1_8_R1 implements INMSHandler{
	
	/**
	 * Live corpses. Entries are added by spawn and addCorp and removed only through
	 * Corp.removeCorp; save, the lookups and sendAllCorps all iterate this list.
	 */
	private List<Corp> corpses = new ArrayList<Corp>();

	public void spawn(final String name, final UUID uuid, final Location loc, final Inventory inv) throws Exception {
		corpses.add(new Corp(name, uuid, loc, inv));
	}
	
	@Override
	public void save() {
		if(corpses.size() < 0){
			SettingsManager.getBodies().set("bodies", null);
			return;
		}
		int nxname = 0;
		// Clears the whole bodies section so entries for corpses that no longer exist don't
		// survive. Each corpse is then written under its position in the list, e.g. the third
		// corpse goes under bodies.2.
		SettingsManager.getBodies().set("bodies", null);
		for (Corp corp : corpses) {
			SettingsManager.getBodies().set("bodies." + nxname + ".uuid", corp.getUuid().toString());
			// testSection receives the section at this path, which is null right after the clear
			// above, together with the path itself. The same path is read again on the next line
			// and handed to saveLocation.
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), ((ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location")), "bodies." + nxname + ".location");
			CorpManager.getInstance().saveLocation(corp.getLoc(), ((ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location")));
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), ((ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory")), "bodies." + nxname + ".inventory");
			CorpManager.getInstance().saveInventory(corp.getInventory(), ((ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory")), corp.getUuid());
			// Removes the armor-stand labels; the corpse itself stays in the list.
			corp.kill();
			nxname++;
		}
	}

	public Corp getCorp(final Location location) {
		Corp corp = null;
		for (Corp c : corpses) {
			// Corpse locations are block centres at the corpse's own height, so a match needs the
			// given location to be exactly one block below, with the same .5 offsets on x and z.
			if (c.loc.equals(location.clone().add(0,1,0))) {
				corp = c;
				break;
			}
		}
		return corp;
	}
	@Override
	public void addCorp(final UUID id,final Location loc,final Inventory inv) throws Exception{
		corpses.add(new Corp(CorpManager.getInstance().getNextName(), id,
				loc, inv));
	}
	@Override
	public Corp getCorp(final String name) {
		Corp corp = null;
		for (Corp c : corpses) {
			// Matches on the inventory title, and the first corpse in list order with that title
			// is returned.
			if (c.inv.getName().equals(name)) {
				corp = c;
				break;
			}
		}
		return corp;
	}
	

	/**
	 * One corpse: its labels, countdown task and a fake EntityPlayer whose id and profile feed the
	 * packets. Constructing it already shows it to every player in its world.
	 */
	public class Corp implements INMSHandler.Corp {

		private String id;
		private Location loc;
		private UUID uuid;
		private ArmorStand holo;
		private ArrayList<ArmorStand> deadtext;
		private int holotask;
		private int counter;
		private Inventory inv;
		private EntityPlayer ep;
		private BlockPosition blockpos;

		@SuppressWarnings({ "deprecation", "unchecked" })
		public Corp(final String name, final UUID uuid, final Location location,
				final Inventory inv) throws Exception {
			this.uuid = uuid;
			id = name;
			// Snaps to the block and adds .5 on x and z, e.g. a death at 10.7, 64.2, 3.1 becomes
			// 10.5, 64, 3.5.
			loc = location.getBlock().getLocation().clone().add(.5, 0, .5);
			deadtext = new ArrayList<ArmorStand>();
			this.inv = inv;
			// The bed position always sits at y 0 under the corpse. sendBody, playFakeBed and the
			// bed packet all point at it, and removeBody rebuilds the same position.
			blockpos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			// Holograms
			ArmorStand as1 = loc.getWorld().spawn(loc.clone().add(0, -1, 0), ArmorStand.class);
			as1.setVisible(false);
			as1.setCustomNameVisible(true);
			as1.setCustomName(ChatColor.YELLOW + "✝ " + ChatColor.RED + ChatColor.BOLD + "R.I.P" + ChatColor.YELLOW +" ✝");
			as1.setGravity(false);
			deadtext.add(as1);
			
			ArmorStand as2 = loc.getWorld().spawn(loc.clone().add(0, -1.5, 0), ArmorStand.class);
			as2.setVisible(false);
			as2.setCustomNameVisible(true);
			as2.setCustomName(ChatColor.YELLOW + "[Click to collect the loot]");
			as2.setGravity(false);
			deadtext.add(as2);

			// Countdown
			if (Corps.countdown) {
				// The countdown starts from the configured length, or from the empty-inventory
				// length when the inventory holds nothing and that option is on.
				counter = Corps.counter;
				int realcontentsize = Corps.getContentSize(inv);
				if(realcontentsize == 0 && Corps.emptyinv_cd){
					counter = Corps.empty_cd;
				}
				createHolo();
			}

			if (Corps.effects_dead) {
				if (Corps.firework_dead != null) {
					Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
					FireworkMeta fwm = fw.getFireworkMeta();
					fwm.addEffect(Corps.firework_dead);
					fwm.setPower(0);
					fw.setFireworkMeta(fwm);
					fw.detonate();
				}
			}

			if (Corps.d_particles.size() != 0) {
				for (ParticleEffect effect : Corps.d_particles) {
					effect.display(1, 1, 1, 1, 10, loc, 15);
				}
			}
			
			MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
			WorldServer world = ((CraftWorld) Bukkit.getServer().getWorlds().get(0)).getHandle();
			// A fake player with the dead player's uuid and last known name, made in the first
			// loaded world. It supplies the entity id and profile for the spawn, bed, teleport and
			// destroy packets.
			ep = new EntityPlayer(server, world, new GameProfile(uuid, Bukkit.getOfflinePlayer(uuid).getName()), new PlayerInteractManager(world));
            // Must run after ep is set, since every packet builder reads it.
            playFakeBed();
		}

		public String getId() {
			return id;
		}

		public Location getLoc() {
			return loc;
		}

		public UUID getUuid() {
			return uuid;
		}

		public void createHolo() {
			// Holograms
			if (Corps.d_holo) {
				holo = loc.getWorld()
						.spawn(loc.clone().add(0, -1.2, 0), ArmorStand.class);
				holo.setVisible(false);
				holo.setGravity(false);
				holo.setCustomNameVisible(true);
				holo.setCustomName(ChatColor.GREEN + "Disappears in: "
						+ ChatColor.YELLOW + translateSeconds(counter));
				deadtext.add(holo);

			}
			// Runs every 20 ticks with no delay, so counter counts seconds, and removeBody cancels
			// this task. With counter 3, the runs show 00:02, 00:01 and 00:00, and the fourth run
			// finds 0 and removes the body.
			holotask = Bukkit.getScheduler().scheduleSyncRepeatingTask(
					Corps.getPlugin(), new Runnable() {
						public void run() {
							if (counter == 0) {
								removeBody();
								return;
							}
							counter -= 1;

							if (Corps.effects_while_d) {
								// Fires the ongoing firework whenever the remaining seconds are a
								// multiple of the configured interval; for example, interval 5
								// fires at 10, 5 and 0.
								if (counter % Corps.while_d_time == 0) {
									Firework fw = (Firework) loc.getWorld().spawnEntity(
											loc, EntityType.FIREWORK);
									FireworkMeta fwm = fw.getFireworkMeta();
									fwm.addEffect(Corps.firework_while_d);
									fwm.setPower(Corps.fw_height);
									fw.setFireworkMeta(fwm);
								}
							}
							
							// holo is only spawned when d_holo is on, so the same check guards
							// this update.
							if (Corps.d_holo) {
								holo.setCustomName(ChatColor.GREEN
										+ "Disappears in: "
										+ ChatColor.YELLOW
										+ translateSeconds(counter));
							}
						}
					}, 0L, 20L);
		}

		/**
		 * Formats seconds as mm:ss, padding each part below 10 with a zero: 125 gives 02:05 and
		 * 600 gives 10:00.
		 */
		public String translateSeconds(final int totalSeconds) {
			final int min = totalSeconds / 60;
			String minutes = min + "";
			if (min / 10 < 1) {
				minutes = "0" + min;
			}
			final int left = totalSeconds % 60;
			String seconds = left + "";
			if (left / 10 < 1) {
				seconds = "0" + left;
			}
			return minutes + ":" + seconds;
		}

		public ArmorStand getHolo() {
			return holo;
		}

		public ArrayList<ArmorStand> getDeadtext() {
			return deadtext;
		}

		public int getHolotask() {
			return holotask;
		}

		public int getCounter() {
			return counter;
		}

		public Inventory getInventory() {
			return inv;
		}

		/**
		 * Removes the labels only; the fake body, the bed block and the countdown stay.
		 */
		public void kill() {
			for (ArmorStand as : deadtext) {
				as.remove();
			}

		}

		public void setCounter(final int count) {
			counter = count;
		}

		public Corp getThis() {
			return this;
		}

		public EntityPlayer getEntityPlayer() {
			return ep;
		}

		@Override
		public void sendBody(Player p) {
			// The bed and entity packets use this world's coordinates, so players in other worlds
			// get nothing.
			if (!p.getWorld().equals(loc.getWorld()))
				return;
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntityTeleport packetTeleport = getTeleportPacket();
			Location l = new Location(loc.getWorld(), blockpos.getX(), blockpos.getY(), blockpos.getZ());
			// Puts a client-only bed block at y 0 under the corpse. The bed packet names that
			// position, and the teleport packet then moves the sleeping body to the corpse
			// location.
			p.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
			CraftPlayer pl = (CraftPlayer) p;
			pl.getHandle().playerConnection.sendPacket(spawnPacket);
			pl.getHandle().playerConnection.sendPacket(packetBed);
			pl.getHandle().playerConnection.sendPacket(packetTeleport);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void removeBody() {
			// Stops the countdown first so it cannot call removeBody again.
			Bukkit.getScheduler().cancelTask(holotask);
			for (ArmorStand as : deadtext)
				as.remove();
			BlockPosition pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(ep.getId());
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (!player.getWorld().equals(loc.getWorld()))
					continue;
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				// For each player in the world, replaces the client's fake bed at y 0 with bedrock
				// and destroys the fake player's entity.
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BEDROCK, (byte) 0);
				CraftPlayer pl = (CraftPlayer) player;
				pl.getHandle().playerConnection.sendPacket(destroyPacket);
			}
			// The corpse leaves the list before the removal effects play at its location.
			removeCorp();
			if (Corps.effects_removal) {
				if (Corps.firework_removal != null) {
					Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
					FireworkMeta fwm = fw.getFireworkMeta();
					fwm.addEffect(Corps.firework_removal);
					fwm.setPower(0);
					fw.setFireworkMeta(fwm);
					fw.detonate();
				}
			}
			if (Corps.r_particles.size() != 0) {
				for (ParticleEffect effect : Corps.r_particles) {
					effect.display(1, 1, 1, 1, 10, loc, 15);

				}
			}

		}

		@Override
		public void playFakeBed() throws Exception {
			// The packets are built once and sent unchanged to every recipient.
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntityTeleport packetTeleport = getTeleportPacket();
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (!player.getWorld().equals(loc.getWorld()))
					continue;
				Location l = new Location(loc.getWorld(), blockpos.getX(), blockpos.getY(), blockpos.getZ());
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
				CraftPlayer pl = (CraftPlayer) player;
				pl.getHandle().playerConnection.sendPacket(spawnPacket);
				pl.getHandle().playerConnection.sendPacket(packetBed);
				pl.getHandle().playerConnection.sendPacket(packetTeleport);
			}
		}

		@Override
		public void removeCorp() {
			// Drops this corpse from the outer list, so save, the lookups and sendAllCorps no
			// longer see it.
			corpses.remove(this);
		}

		public PacketPlayOutNamedEntitySpawn getSpawnPacket() {
			// Fields a to g are overwritten with the corpse's own id, uuid and position rather
			// than ep's. Positions are in 1/32 of a block and angles in 256ths of a turn, e.g. x
			// 10 gives 320 and yaw 90 gives 64. x and z come from blockpos, so they lack the .5
			// offset that the teleport packet uses.
			PacketPlayOutNamedEntitySpawn packet = new PacketPlayOutNamedEntitySpawn(ep);
			double locY = loc.getY();
			try {
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", uuid);
				setValue(packet, "c", MathHelper.floor(blockpos.getX() * 32));
				setValue(packet, "d", MathHelper.floor(locY * 32));
				setValue(packet, "e", MathHelper.floor(blockpos.getZ() * 32));
				setValue(packet, "f", (byte) MathHelper.floor((loc.getYaw() * 256) / 360));
				setValue(packet, "g", (byte) MathHelper.floor((loc.getPitch() * 256) / 360));

			} catch (Exception e) {
				// A reflection failure is printed, and the packet is returned with whatever fields
				// were set before it.
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutEntityTeleport getTeleportPacket() {
			PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport();
			try {
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", MathHelper.floor(loc.getX() * 32));
				setValue(packet, "c", MathHelper.floor(loc.getY() * 32));
				setValue(packet, "d", MathHelper.floor(loc.getZ() * 32));
				setValue(packet, "e", (byte) MathHelper.floor((loc.getYaw() * 256)/360));
				setValue(packet, "f", (byte) MathHelper.floor((loc.getPitch() * 256)/360));
				setValue(packet, "g", true);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutBed getbedPacket() {
			// Points the fake player at the bed position at y 0; the fields are then set again by
			// reflection with the same values.
			PacketPlayOutBed packet = new PacketPlayOutBed(ep, blockpos);
			try {
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", blockpos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

	}

	@Override
	public boolean hasCorp(Player p) {
		boolean has = false;
		for(Corp corp: corpses){
			// True if any corpse was created with this player's uuid, in any world.
			if(corp.uuid.equals(p.getUniqueId())){
				has = true;
				break;
			}
		}
		return has;
	}
	@Override
	public void sendAllCorps(Player p) {
		// Replays every corpse to one player; sendBody skips corpses outside that player's world.
		for(Corp corp: corpses){
			corp.sendBody(p);
		}
	}
	public void setValue(Object instance, String fieldName, Object value) throws Exception {
		// getDeclaredField looks only at the instance's own class, not its superclasses, and
		// throws if no field has that name. setAccessible lets private packet fields be written.
		Field field = instance.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(instance, value);
	}
	public static DataWatcher clonePlayerDatawatcher(Player player, int currentEntId) {
	    // Builds a throwaway human in the player's world with the player's profile, stubbing its
	    // abstract methods with no-ops, only to hand back its DataWatcher.
	    EntityHuman human = new EntityHuman(((CraftWorld) player.getWorld()).getHandle(), ((CraftPlayer) player).getProfile()) {
	        @Override
	        public void sendMessage(IChatBaseComponent message) {}
	        @Override
	        public boolean a(int i, String s) {
	            return false;
	        }
	        @Override
	        public BlockPosition getChunkCoordinates() {
	            return null;
	        }
			@Override
			public boolean v() {
				return false;
			}
	    };
	    return human.getDataWatcher();
	}
	
}
