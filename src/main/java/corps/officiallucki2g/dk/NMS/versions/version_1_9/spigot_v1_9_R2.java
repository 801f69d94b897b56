/*
 * Keeps an in-memory list of corpses and serves the handler interface from it for this server
 * version. Building a Corp spawns floating armor-stand labels and optional death effects. It also
 * shows a fake sleeping player to clients through raw packets: a bed block change at y 0 of the
 * corpse's column, then a named-entity spawn, a bed packet and a relative move. An optional
 * repeating task counts down once per second, refreshes the label, fires fireworks and removes the
 * body at zero. removeBody undoes the client-side packets and drops the corpse from the shared
 * list, while save writes every corpse under "bodies" and removes its labels.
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
import net.minecraft.server.v1_9_R2.BlockPosition;
import net.minecraft.server.v1_9_R2.DataWatcher;
import net.minecraft.server.v1_9_R2.DataWatcherObject;
import net.minecraft.server.v1_9_R2.DataWatcherRegistry;
import net.minecraft.server.v1_9_R2.EntityHuman;
import net.minecraft.server.v1_9_R2.EntityPlayer;
import net.minecraft.server.v1_9_R2.IChatBaseComponent;
import net.minecraft.server.v1_9_R2.MathHelper;
import net.minecraft.server.v1_9_R2.MinecraftServer;
import net.minecraft.server.v1_9_R2.PacketPlayOutBed;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntity;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_9_R2.PlayerInteractManager;
import net.minecraft.server.v1_9_R2.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.FireworkMeta;

public class spigot_v1_9_R2 implements INMSHandler{

	/**
	 * Shared by the outer lookup methods and by each Corp, whose removeCorp deletes itself from
	 * this list.
	 */
	private List<Corp> corpses = new ArrayList<Corp>();

	@Override
	public void spawn(String name, UUID id, Location loc, Inventory inv) throws Exception {
		// Corp construction has visible side effects right away: labels, effects and the fake body
		// packets to every player in that world.
		corpses.add(new Corp(name, id, loc, inv));
	}

	@Override
	public void save() {

		if (corpses.size() < 0) {
			SettingsManager.getBodies().set("bodies", null);
			return;
		}

		int nxname = 0;
		// The whole "bodies" section is cleared first, so entries are renumbered densely from 0 on
		// each save and stale indexes from an earlier save disappear.
		SettingsManager.getBodies().set("bodies", null);

		for (Corp corp : corpses) {
			SettingsManager.getBodies().set("bodies." + nxname + ".uuid", corp.getUuid().toString());
			// Each location and inventory is handed to CorpManager as the section read back from
			// its indexed path, after testSection is called for that same path.
			CorpManager.getInstance().testSection(SettingsManager.getBodies(),
					(ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location"),
					"bodies." + nxname + ".location");
			CorpManager.getInstance().saveLocation(corp.getLoc(),
					(ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location"));
			CorpManager.getInstance().testSection(SettingsManager.getBodies(),
					(ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory"),
					"bodies." + nxname + ".inventory");
			CorpManager.getInstance().saveInventory(corp.getInventory(),
					(ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory"),
					corp.getUuid());
			// kill removes only the armor-stand labels; the corpse stays in the list and its
			// countdown task is not cancelled here.
			corp.kill();
			nxname++;
		}
	}

	@Override
	public Corp getCorp(Location location) {
		Corp corp = null;
		for (Corp c : corpses) {
			// The stored location is a block centre, so the caller passes the block below the
			// corpse's block. For example, a corpse at block (10, 64, 20) has loc (10.5, 64, 20.5)
			// and matches a query of (10, 63, 20). Location.equals also compares world, yaw and
			// pitch, so the query's yaw and pitch must equal the stored zero values.
			if (c.loc.equals(location.clone().add(0.5, 1, 0.5))) {
				corp = c;
				break;
			}
		}
		return corp;
	}

	public void setValue(Object instance, String fieldName, Object value) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, and
		// throws if the field is absent; callers catch this and still use the packet.
		Field field = instance.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(instance, value);
	}

	public static DataWatcher clonePlayerDatawatcher(Player player, int currentEntId) {
		// The anonymous subclass supplies bodies for members of EntityHuman so it can be created
		// just to read its data watcher; the player's world handle and game profile are reused.
		EntityHuman human = new EntityHuman(((CraftWorld) player.getWorld()).getHandle(),
				((CraftPlayer) player).getProfile()) {
			@Override
			public void sendMessage(IChatBaseComponent ichatbasecomponent) {
			}

			@Override
			public boolean a(int paramInt, String paramString) {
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
		return human.getDataWatcher();
	}

	public class Corp implements INMSHandler.Corp {

		private String id;
		/**
		 * Snapped to the centre of the block the player died in, at that block's Y.
		 */
		private Location loc;
		private UUID uuid;
		private ArmorStand holo;
		private ArrayList<ArmorStand> deadtext;
		/**
		 * Scheduler id of the countdown task, which removeBody cancels.
		 */
		private int holotask;
		/**
		 * Seconds left before removal; decremented by the countdown task and settable through
		 * setCounter.
		 */
		private int counter;
		private Inventory inv;
		private EntityPlayer ep;
		/**
		 * Same X and Z as loc but Y 0; this column is where the fake bed block and bedrock are
		 * shown.
		 */
		private BlockPosition pos;

		public Corp(String name, UUID uuid, Location location, Inventory inv) throws Exception {

			this.uuid = uuid;
			id = name;
			// The hologram stands use offsets of -0.5 to move back from the block centre to the
			// block corner.
			loc = location.getBlock().getLocation().clone().add(0.5, 0, 0.5);
			deadtext = new ArrayList<>();
			this.inv = inv;
			pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());

			ArmorStand as1 = loc.getWorld().spawn(loc.clone().add(-0.5, -1, -0.5), ArmorStand.class);
			as1.setVisible(false);
			as1.setCustomNameVisible(true);
			as1.setCustomName(
					ChatColor.YELLOW + "✝ " + ChatColor.RED + ChatColor.BOLD + "R.I.P" + ChatColor.YELLOW + " ✝");
			as1.setGravity(false);
			deadtext.add(as1);

			ArmorStand as2 = loc.getWorld().spawn(loc.clone().add(-0.5, -1.5, -0.5), ArmorStand.class);
			as2.setVisible(false);
			as2.setCustomNameVisible(true);
			as2.setCustomName(ChatColor.YELLOW + "[Click to collect the loot]");
			as2.setGravity(false);
			deadtext.add(as2);
// Without countdown, no task is scheduled and the body stays until removeBody is called elsewhere.
if(Corps.countdown){
			counter = Corps.counter;
						int realcontentsize = Corps.getContentSize(inv);
						// Corpses with empty inventories can use a separate, configured countdown
						// length instead.
						if (realcontentsize == 0 && Corps.emptyinv_cd) {
							counter = Corps.empty_cd;
						}
	createHolo();
}
			if (Corps.effects_dead) {

				if (Corps.firework_dead != null) {

					Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
					FireworkMeta fwm = fw.getFireworkMeta();
					fwm.addEffect(Corps.firework_dead);
					// Power 0 and immediate detonation make the death firework burst at the corpse
					// instead of flying.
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
			// The fake player is created in the server's first loaded world, and its name is taken
			// from the offline-player record for the dead player's uuid.
			WorldServer world = ((CraftWorld) Bukkit.getServer().getWorlds().get(0)).getHandle();

			ep = new EntityPlayer(server, world, new GameProfile(uuid, Bukkit.getOfflinePlayer(uuid).getName()),
					new PlayerInteractManager(world));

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

			if (Corps.d_holo) {
				holo = loc.getWorld().spawn(loc.clone().add(-0.5, -1.2, -0.5), ArmorStand.class);
				holo.setVisible(false);
				holo.setGravity(false);
				holo.setCustomNameVisible(true);
				holo.setCustomName(ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + translateSeconds(counter));
				deadtext.add(holo);
			}
			// Runs with no delay and then every 20 ticks. With counter 3, the runs go 3→2, 2→1 and
			// 1→0, and the fourth run sees 0 and calls removeBody, which cancels this task.
			holotask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Corps.getPlugin(), new Runnable() {

				@Override
				public void run() {

					if (counter == 0) {

						removeBody();
						return;
					}

					counter--;
					if (Corps.effects_while_d) {

						// The check uses the counter after decrementing, so with an interval of 10
						// a firework launches when 10, 20, … seconds remain, and also at 0. These
						// fireworks are not detonated, so they climb using the configured power.
						if (counter % Corps.while_d_time == 0) {

							Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
							FireworkMeta fwm = fw.getFireworkMeta();
							fwm.addEffect(Corps.firework_while_d);
							fwm.setPower(Corps.fw_height);
							fw.setFireworkMeta(fwm);

						}
					}
					// holo exists only when the hologram option is on, which the guard repeats.
					if (Corps.d_holo)
						holo.setCustomName(
								ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + translateSeconds(counter));

				}
			}, 0, 20);
		}

		public String translateSeconds(int i) {

			// Pads minutes and seconds to two digits, for example 125 gives "02:05" and 600 gives
			// "10:00"; minutes are not wrapped into hours.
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

		public void kill() {

			for (ArmorStand as : deadtext) {
				as.remove();
			}
		}

		@Override
		public void setCounter(int count) {
			counter = count;
		}

		public Corp getThis() {
			return this;
		}

		public EntityPlayer getEntityPlayer() {
			return ep;
		}

		@Override
		public void sendBody(Player player) {
				// Only players in the corpse's world get the packets. The bed and move packets
				// refer to the entity id the spawn packet introduces, so the spawn packet is sent
				// first.
				if (!player.getWorld().equals(loc.getWorld()))
					return;
				PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
				PacketPlayOutBed packetBed = getbedPacket();
				PacketPlayOutEntity.PacketPlayOutRelEntityMove packetMove = getMovePacket();
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				// fake bed block at y = 0 for the sleeping body
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
				CraftPlayer pl = (CraftPlayer) player;
				pl.getHandle().playerConnection.sendPacket(spawnPacket);
				pl.getHandle().playerConnection.sendPacket(packetBed);
				pl.getHandle().playerConnection.sendPacket(packetMove);
		}

		@Override
		public void removeBody() {
			// The task is cancelled before anything else so the countdown cannot call removeBody
			// again.
			Bukkit.getScheduler().cancelTask(holotask);
			for (ArmorStand as : deadtext) {
				as.remove();
			}
			BlockPosition pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());

			PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { ep.getId() });
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (!player.getWorld().equals(loc.getWorld()))
					continue;
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				// Bedrock is sent at y 0 of the column to replace the fake bed block on the
				// client.
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BEDROCK, (byte) 0);

				CraftPlayer pl = (CraftPlayer) player;
				pl.getHandle().playerConnection.sendPacket(destroyPacket);
			}
			// Removing from the shared list means later saves, lookups and sendAllCorps no longer
			// see this corpse.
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
				// Packets are built once and reused for every player, the all-players version of
				// sendBody.
				PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
				PacketPlayOutBed packetBed = getbedPacket();
				PacketPlayOutEntity.PacketPlayOutRelEntityMove packetMove = getMovePacket();
				for (Player player : Bukkit.getOnlinePlayers()) {
					if (!player.getWorld().equals(loc.getWorld()))
						continue;
					Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
					player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);

					CraftPlayer pl = (CraftPlayer) player;
					pl.getHandle().playerConnection.sendPacket(spawnPacket);
					pl.getHandle().playerConnection.sendPacket(packetBed);
					pl.getHandle().playerConnection.sendPacket(packetMove);
				}
		}

		@Override
		public void removeCorp() {
			corpses.remove(this);
		}

		public PacketPlayOutNamedEntitySpawn getSpawnPacket() {
			PacketPlayOutNamedEntitySpawn packet = new PacketPlayOutNamedEntitySpawn(ep);
			double locY = loc.getY();
			// Builds a data watcher locally; the packet's fields are then overwritten by
			// reflection with the fake player's id, the owner's uuid, the block X and Z of pos and
			// the exact Y of loc. On reflection failure the packet is returned with the values it
			// was constructed with.
			DataWatcher w = new DataWatcher(null);
			w.register(new DataWatcherObject<Float>(6, DataWatcherRegistry.c), 20F);
			w.register(new DataWatcherObject<Byte>(10, DataWatcherRegistry.a), (byte) 127);

			try {
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", uuid);
				setValue(packet, "c", pos.getX());
				setValue(packet, "d", locY);
				setValue(packet, "e", pos.getZ());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		// moves the body from the bed at y = 0 back up to the corpse height
		public PacketPlayOutEntity.PacketPlayOutRelEntityMove getMovePacket() {
			// The vertical delta is scaled from the corpse's block Y, for example block Y 64 gives
			// an amount of -1280.
			int amount = -20 * loc.getBlockY();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packet = new PacketPlayOutEntity.PacketPlayOutRelEntityMove(
					ep.getId(), 0, amount, 0, false);
			return packet;
		}

		public PacketPlayOutEntityTeleport getTeleportPacket() {
			// Sets block coordinates from pos and the block Y of loc, and converts yaw and pitch
			// from degrees to 256 steps per turn, so 90 degrees becomes 64.
			PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(ep);
			try {
				setValue(packet, "b", pos.getX());
				setValue(packet, "c", loc.getBlockY());
				setValue(packet, "d", pos.getZ());
				setValue(packet, "e", (byte) MathHelper.floor(loc.getYaw() * 256.0F / 360.0F));
				setValue(packet, "f", (byte) MathHelper.floor(loc.getPitch() * 256.0F / 360.0F));
				setValue(packet, "g", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutBed getbedPacket() {
			// Reflection re-sets the same entity id and position the constructor was given.
			PacketPlayOutBed packet = new PacketPlayOutBed(ep, pos);
			try {
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;

		}

	}

	@Override
	public boolean hasCorp(Player player) {

		boolean has = false;
		// Stops at the first corpse owned by the player's uuid; a player may own several.
		for(Corp corp : corpses){
			if(corp.uuid.equals(player.getUniqueId())){
				has = true;
				break;
			}
		}
		return has;
	}

	@Override
	public void sendAllCorps(Player player) {

		for(Corp corp : corpses){
			// Bodies in other worlds are skipped inside sendBody.
			corp.sendBody(player);
		}
	}

	@Override
	public void addCorp(UUID id, Location loc, Inventory inv) throws Exception {
		// Same as spawn, except that the name comes from CorpManager instead of the caller.
		corpses.add(new Corp(CorpManager.getInstance().getNextName(), id, loc, inv));
	}

	@Override
	public Corp getCorp(String name) {

		Corp corp = null;
		for (Corp c : corpses) {
			// Matches the first corpse whose inventory title equals the given name, or returns
			// null.
			if (c.inv.getName().equals(name)) {
				corp = c;
				break;
			}
		}
		return corp;
	}

}
