/*
 * Keeps corpse records for the 1.9 R1 server, each shown as invisible armor-stand labels, an
 * optional countdown, effects and a fake sleeping player. That player is sent to clients as
 * packets and never added to the world. Corpses enter the shared list through spawn or addCorp and
 * are found by location, inventory name or owner. save writes each one's owner, location and
 * inventory into the bodies config and clears its labels. removeBody, run by the countdown at
 * zero, cancels the task, clears labels, sends destroy packets and drops the record from the list.
 */
package corps.officiallucki2g.dk.NMS.versions.version_1_9;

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
import net.minecraft.server.v1_9_R1.BlockPosition;
import net.minecraft.server.v1_9_R1.DataWatcher;
import net.minecraft.server.v1_9_R1.DataWatcherObject;
import net.minecraft.server.v1_9_R1.DataWatcherRegistry;
import net.minecraft.server.v1_9_R1.EntityHuman;
import net.minecraft.server.v1_9_R1.EntityPlayer;
import net.minecraft.server.v1_9_R1.IChatBaseComponent;
import net.minecraft.server.v1_9_R1.MathHelper;
import net.minecraft.server.v1_9_R1.MinecraftServer;
import net.minecraft.server.v1_9_R1.PacketPlayOutBed;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntity;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_9_R1.PlayerInteractManager;
import net.minecraft.server.v1_9_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_9_R1.CraftServer;
import org.bukkit.craftbukkit.v1_9_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.FireworkMeta;

public class spigot_v1_9_R1 implements INMSHandler {

	/**
	 * Shared by the outer handler and every Corp, since removeCorp takes entries out of this same
	 * list; list order fixes the index each corpse gets in save.
	 */
	private List<Corp> corpses = new ArrayList<Corp>();

	@Override
	@SuppressWarnings("deprecation")
	public void spawn(String corpId, UUID uuid, Location loc, Inventory inv) throws Exception {
		corpses.add(new Corp(corpId, uuid, loc, inv));
	}

	@Override
	public void save() {
		if (this.corpses.size() < 0) {
			SettingsManager.getBodies().set("bodies", null);
			return;
		}
		// Sequential index for the config keys: the first corpse goes under bodies.0, the second
		// under bodies.1, and so on.
		int nxname = 0;
		// The whole bodies section is cleared first, so entries left from an earlier save with
		// more corpses do not survive.
		SettingsManager.getBodies().set("bodies", null);
		for (Corp corp : this.corpses) {
			SettingsManager.getBodies().set("bodies." + nxname + ".uuid", corp.getUuid().toString());
			// The section is read again after testSection, so saveLocation gets whatever section
			// exists at that path once testSection has run.
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager
					.getBodies().get("bodies." + nxname + ".location"), "bodies." + nxname + ".location");
			CorpManager.getInstance().saveLocation(corp.getLoc(), (ConfigurationSection) SettingsManager.getBodies()
					.get("bodies." + nxname + ".location"));
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager
					.getBodies().get("bodies." + nxname + ".inventory"), "bodies." + nxname + ".inventory");
			CorpManager.getInstance().saveInventory(corp.getInventory(), (ConfigurationSection) SettingsManager
					.getBodies().get("bodies." + nxname + ".inventory"), corp.getUuid());
			// kill removes only the armor stands; the record stays in the list and its countdown
			// task is left scheduled.
			corp.kill();
			nxname++;
		}
	}

	@Override
	public Corp getCorp(Location location) {
		Corp corp = null;
		for (Corp c : this.corpses) {
			// Stored locations are block corner plus 0.5 in X and Z, so the given location must be
			// one block below: a corpse at (10.5, 64, 3.5) matches (10, 63, 3). Location.equals
			// also compares world, yaw and pitch, and the first match wins.
			if (c.loc.equals(location.clone().add(0.5, 1.0, 0.5))) {
				corp = c;
				break;
			}
		}
		return corp;
	}

	@Override
	public void addCorp(UUID id, Location loc, Inventory inv) throws Exception {
		// Unlike spawn, the id comes from CorpManager rather than the caller.
		this.corpses.add(new Corp(CorpManager.getInstance().getNextName(), id, loc, inv));
	}

	@Override
	public Corp getCorp(String name) {
		Corp corp = null;
		for (Corp c : this.corpses) {
			// Matches on the inventory title and returns the first corpse with that title, or
			// null.
			if (c.inv.getName().equals(name)) {
				corp = c;
				break;
			}
		}
		return corp;
	}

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
		private BlockPosition pos;

		public Corp(String corpId, UUID uuid, Location location, Inventory inv) throws Exception {
			this.uuid = uuid;
			this.id = corpId;
			// Snaps to the block centre in X and Z and keeps the block Y: (10.7, 64.3, 3.2)
			// becomes (10.5, 64, 3.5).
			this.loc = location.getBlock().getLocation().clone().add(0.5, 0, 0.5);
			this.deadtext = new ArrayList<>();
			this.inv = inv;
			// Y is fixed at 0; this position feeds the bed packet and, in X and Z, the spawn and
			// teleport packets.
			this.pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());

			// The -0.5 offsets return to the block corner; labels stack downward: R.I.P at -1,
			// countdown at -1.2, click hint at -1.5.
			ArmorStand as1 = loc.getWorld().spawn(loc.clone().add(-0.5, -1, -0.5), ArmorStand.class);
			as1.setVisible(false);
			as1.setCustomNameVisible(true);
			as1.setCustomName(ChatColor.YELLOW + "✝ " + ChatColor.RED + ChatColor.BOLD + "R.I.P" + ChatColor.YELLOW
					+ " ✝");
			as1.setGravity(false);
			this.deadtext.add(as1);

			ArmorStand as2 = loc.getWorld().spawn(loc.clone().add(-0.5, -1.5, -0.5), ArmorStand.class);
			as2.setVisible(false);
			as2.setCustomNameVisible(true);
			as2.setCustomName(ChatColor.YELLOW + "[Click to collect the loot]");
			as2.setGravity(false);
			this.deadtext.add(as2);

			// The task is scheduled only when countdown is on; otherwise holotask stays 0 and the
			// corpse never expires by itself. An empty inventory uses empty_cd instead when
			// emptyinv_cd is set.
			if (Corps.countdown) {
				this.counter = Corps.counter;
				int realcontentsize = Corps.getContentSize(inv);
				if (realcontentsize == 0 && Corps.emptyinv_cd) {
					this.counter = Corps.empty_cd;
				}
				createHolo();
			}

			if (Corps.effects_dead) {
				if (Corps.firework_dead != null) {
					Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
					FireworkMeta fwm = fw.getFireworkMeta();
					fwm.addEffect(Corps.firework_dead);
					// Power 0 with an immediate detonate makes the burst happen at the corpse
					// instead of after a flight.
					fwm.setPower(0);
					fw.setFireworkMeta(fwm);
					fw.detonate();
				}
			}

			if (Corps.d_particles.size() != 0) {
				for (ParticleEffect effect : Corps.d_particles) {
					effect.display(1.0F, 1.0F, 1.0F, 1.0F, 10, loc, 15.0);
				}
			}

			MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
			// The fake player is built in the first loaded world, whatever world the corpse is in.
			WorldServer world = ((CraftWorld) Bukkit.getServer().getWorlds().get(0)).getHandle();

			// Uses the owner's UUID and last known name so clients render the owner's profile.
			this.ep = new EntityPlayer(server, world, new GameProfile(uuid, Bukkit.getOfflinePlayer(uuid).getName()),
					new PlayerInteractManager(world));

			// Only players online now see the body; anyone later needs sendBody.
			playFakeBed();
		}

		public String getId() {
			return id;
		}

		public Location getLoc() {
			return loc;
		}

		@Override
		public UUID getUuid() {
			return uuid;
		}

		public void createHolo() {
			// With d_holo off, holo stays null, which is why the task checks d_holo again before
			// renaming it.
			if (Corps.d_holo) {
				this.holo = loc.getWorld().spawn(loc.clone().add(-0.5, -1.2, -0.5), ArmorStand.class);
				this.holo.setVisible(false);
				this.holo.setGravity(false);
				this.holo.setCustomNameVisible(true);
				this.holo.setCustomName(
						ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + this.translateSeconds(this.counter));
				this.deadtext.add(holo);
			}
			// Runs every 20 ticks starting now, so counter counts seconds. At 0 the body is
			// removed, the task cancelled and this run ends.
			this.holotask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Corps.getPlugin(), new Runnable() {

				@Override
				public void run() {
					if (counter == 0) {
						removeBody();
						return;
					}
					--counter;

					// Checked after the decrement: with counter 60 and while_d_time 10 it fires at
					// 50, 40, 30, 20, 10 and 0. while_d_time must not be 0, since % by zero throws
					// ArithmeticException. These fireworks are not detonated, so they fly with
					// fw_height power.
					if (Corps.effects_while_d && counter % Corps.while_d_time == 0) {
						Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
						FireworkMeta fwm = fw.getFireworkMeta();
						fwm.addEffect(Corps.firework_while_d);
						fwm.setPower(Corps.fw_height);
						fw.setFireworkMeta(fwm);
					}

					if (Corps.d_holo) {
						holo.setCustomName(
								ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + translateSeconds(counter));
					}

				}

			}, 0L, 20L);
		}

		/**
		 * Formats seconds as mm:ss with zero padding: 125 gives min 2 and left 5, so "02:05".
		 * Minutes are not capped, so 6000 gives "100:00".
		 */
		public String translateSeconds(int i) {
			int min = i / 60;
			String minutes = min + "";
			if (min / 10 < 1) {
				minutes = "0" + min;
			}
			int left = i % 60;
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

		@Override
		public int getCounter() {
			return counter;
		}

		@Override
		public Inventory getInventory() {
			return inv;
		}

		/**
		 * Unlike removeBody, this leaves the task, the client-side body and the list entry in
		 * place.
		 */
		public void kill() {
			for (ArmorStand as : deadtext) {
				as.remove();
			}
		}

		@Override
		public void setCounter(int count) {
			this.counter = count;
		}

		public Corp getThis() {
			return this;
		}

		public EntityPlayer getEntityPlayer() {
			return ep;
		}

		@Override
		public void sendBody(Player p) {
			// Players in another world get nothing, matching the filter in playFakeBed.
			if (!p.getWorld().equals(this.loc.getWorld()))
				return;
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packetMove = getMovePacket();

			Location l = new Location(this.loc.getWorld(), this.pos.getX(), this.pos.getY(), this.pos.getZ());
			// l starts at pos (Y 0) and subtracting its Y keeps it at 0, so a bed block is shown
			// only to this client at the bottom of the corpse's column.
			p.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);

			CraftPlayer pl = (CraftPlayer) p;

			// Sent as spawn, then bed, then move, the same order playFakeBed uses.
			pl.getHandle().playerConnection.sendPacket(spawnPacket);
			pl.getHandle().playerConnection.sendPacket(packetBed);
			pl.getHandle().playerConnection.sendPacket(packetMove);
		}

		@Override
		public void removeBody() {
			// Cancelling first stops the repeating task from calling removeBody again on its next
			// run.
			Bukkit.getScheduler().cancelTask(this.holotask);
			for (ArmorStand as : this.deadtext) {
				as.remove();
			}
			BlockPosition pos = new BlockPosition(this.loc.getBlockX(), 0, this.loc.getBlockZ());
			PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { ep.getId() });
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (!player.getWorld().equals(this.loc.getWorld()))
					continue;
				Location l = new Location(this.loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				// Each client is sent bedrock at Y 0 in place of the fake bed, not the real block
				// that was there.
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BEDROCK, (byte) 0);
				CraftPlayer pl = (CraftPlayer) player;
				pl.getHandle().playerConnection.sendPacket(destroyPacket);
			}

			// The record leaves the shared list before the removal effects play; loc is still
			// usable afterwards.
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
					effect.display(1.0F, 1.0F, 1.0F, 1.0F, 10, loc, 15.0);
				}
			}
		}

		@Override
		public void playFakeBed() throws Exception {
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packetMove = getMovePacket();
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (!player.getWorld().equals(this.loc.getWorld()))
					continue;
				Location l = new Location(this.loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);

				CraftPlayer pl = (CraftPlayer) player;

				pl.getHandle().playerConnection.sendPacket(spawnPacket);
				pl.getHandle().playerConnection.sendPacket(packetBed);
				pl.getHandle().playerConnection.sendPacket(packetMove);
			}
		}

		@Override
		public void removeCorp() {
			// Corp does not override equals, so this removes this exact instance.
			corpses.remove(this);
		}

		// HelpingMethods

		public PacketPlayOutNamedEntitySpawn getSpawnPacket() {
			PacketPlayOutNamedEntitySpawn packet = new PacketPlayOutNamedEntitySpawn(ep);
			double locY = this.loc.getY();
			DataWatcher w = new DataWatcher(null);
			w.register(new DataWatcherObject<Float>(6, DataWatcherRegistry.c), 20.0f);
			w.register(new DataWatcherObject<Byte>(10, DataWatcherRegistry.a), (byte) 127);
			try {
				// Fields a to e are overwritten by name: entity id, UUID, block X, the corpse's
				// exact Y and block Z. A failure prints the stack trace and returns the packet as
				// the constructor built it from ep.
				setValue(packet, "a", this.ep.getId());
				setValue(packet, "b", this.uuid);
				setValue(packet, "c", this.pos.getX());
				setValue(packet, "d", locY);
				setValue(packet, "e", this.pos.getZ());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutEntity.PacketPlayOutRelEntityMove getMovePacket() {
			// The vertical offset is -20 per block of the corpse's Y.
			int amount = -20 * this.loc.getBlockY();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packet = new PacketPlayOutEntity.PacketPlayOutRelEntityMove(
					this.ep.getId(), 0L, amount, 0L, false);
			return packet;
		}

		public PacketPlayOutEntityTeleport getTeleportPacket() {
			PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(this.ep);
			try {
				setValue(packet, "b", this.pos.getX());
				setValue(packet, "c", this.loc.getBlockY());
				setValue(packet, "d", this.pos.getZ());
				// Degrees become 1/256 turns: yaw 90 gives floor(64) = 64, and yaw 270 gives 192,
				// which the byte cast turns into -64.
				setValue(packet, "e", (byte) MathHelper.floor(this.loc.getYaw() * 256.0f / 360.0f));
				setValue(packet, "f", (byte) MathHelper.floor(this.loc.getPitch() * 256.0f / 360.0f));
				setValue(packet, "g", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutBed getbedPacket() {
			// The constructor already takes ep and pos; the reflective writes set a to the entity
			// id and b to the same position.
			PacketPlayOutBed packet = new PacketPlayOutBed(this.ep, this.pos);
			try {
				setValue(packet, "a", this.ep.getId());
				setValue(packet, "b", this.pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}
	}

	/**
	 * getDeclaredField sees only fields declared on the instance's own class, not inherited ones,
	 * and throws NoSuchFieldException when the name is absent.
	 */
	public void setValue(Object instance, String fieldName, Object value) throws Exception {
		Field field = instance.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(instance, value);
	}

	/**
	 * Builds a throwaway human entity from the player's world and profile, with no-op overrides,
	 * and returns that entity's data watcher, not the player's own.
	 */
	public static DataWatcher clonePlayerDatawatcher(Player player, int currentEntId) {
		EntityHuman h = new EntityHuman(((CraftWorld) player.getWorld()).getHandle(),
				((CraftPlayer) player).getProfile()) {

			@Override
			public void sendMessage(IChatBaseComponent ichatbasecomponent) {
			}

			@Override
			public boolean a(int i, String s) {
				return false;
			}

			@Override
			public BlockPosition getChunkCoordinates() {
				return null;
			}

			@Override
			public boolean isSpectator() {
				return false;
			}

			@Override
			public boolean l_() {
				return false;
			}
		};
		return h.getDataWatcher();
	}

	@Override
	public boolean hasCorp(Player p) {
		boolean has = false;
		for (Corp corp : this.corpses) {
			// True as soon as any corpse has the player's UUID as its owner.
			if (corp.uuid.equals(p.getUniqueId())) {
				has = true;
				break;
			}
		}
		return has;
	}

	@Override
	public void sendAllCorps(Player p) {
		// Each corpse runs its own world check, so only those in the player's world are sent.
		for (Corp corp : this.corpses) {
			corp.sendBody(p);
		}
	}

}
