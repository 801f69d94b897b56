/*
 * Keeps an in-memory list of dead-player bodies and shows each to clients as a fake player lying
 * in a bed, made from server internals, with floating armor-stand text above the spot. Creating a
 * Corp through spawn or addCorp places the labels, optionally starts a once-per-second countdown,
 * fires effects, builds an EntityPlayer with the dead player's profile and sends spawn, bed and
 * teleport packets to online players in that world. sendAllCorps replays those packets for one
 * player, removeBody tears a corpse down and drops it from the list, and save writes every corpse
 * to the bodies config. Packet fields are filled by reflection through setValue.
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
import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.DataWatcher;
import net.minecraft.server.v1_8_R3.EntityHuman;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.MathHelper;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PacketPlayOutBed;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntity;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.FireworkMeta;

public class spigot_v1_8_R3 implements INMSHandler {

	/**
	 * Shared by every Corp: because Corp is an inner class, its removeCorp removes itself from
	 * this same list, while spawn and addCorp append to it.
	 */
	private List<Corp> corpses = new ArrayList<Corp>();
	
	@Override
	public void spawn(String name, UUID uuid, Location loc, Inventory inv)
			throws Exception {
				// The given name becomes the corpse id; addCorp instead takes the name from
				// CorpManager.getNextName.
				corpses.add(new Corp(name, uuid ,loc, inv));
			}

	@Override
	public void save() {
		if(corpses.size() < 0) {
			SettingsManager.getBodies().set("bodies", null);
			return;
		}
		int nxname = 0;
		// Clearing the whole section first means entries from an earlier save cannot linger, and
		// indices restart at 0: three corpses land under bodies.0, bodies.1 and bodies.2.
		SettingsManager.getBodies().set("bodies", null);
		for(Corp corp: corpses) {
			SettingsManager.getBodies().set("bodies."+nxname+".uuid", corp.getUuid().toString());
			
			// The location section is looked up once for testSection, together with its path, and
			// looked up again for saveLocation, so whatever testSection does to the config at that
			// path is seen by the second lookup.
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager.getBodies().get("bodies."+nxname+".location"), "bodies."+nxname+".location");
			
			CorpManager.getInstance().saveLocation(corp.getLoc(), (ConfigurationSection) SettingsManager.getBodies().get("bodies."+nxname+".location"));
			
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager.getBodies().get("bodies."+nxname+".inventory"), "bodies."+nxname+".inventory");
			
			CorpManager.getInstance().saveInventory(corp.getInventory(), (ConfigurationSection) SettingsManager.getBodies().get("bodies."+nxname+".inventory"), corp.getUuid());
			
			// kill removes only this corpse's armor stands; the corpse stays in the list.
			corp.kill();
			
			nxname++;
		}
	}

	@Override
	public Corp getCorp(Location location) {
		Corp corp = null;
		for(Corp c: corpses) {
			// Location.equals compares world, x, y, z, yaw and pitch, and the stored loc is
			// block-centred. For a corpse at block (10, 64, -3), stored as (10.5, 64, -2.5), only
			// a lookup of (10.5, 63, -2.5) with matching yaw and pitch finds it.
			if(c.loc.equals(location.clone().add(0, 1, 0))) {
				corp = c;
				break;
			}
		}
		return corp;
	}
	
	public void addCorp(UUID id, Location loc, Inventory inv) throws Exception {
		corpses.add(new Corp(CorpManager.getInstance().getNextName(), id, loc, inv));
	}
	
	public Corp getCorp(String name) {
		Corp corp = null;
		for(Corp c: corpses) {
			// Matches on the inventory's title rather than on the corpse id.
			if(c.inv.getName().equals(name)) {
				corp = c;
				break;
			}
		}
		return corp;
	}

	/**
	 * One dead body. It owns its label armor stands, its countdown task id and the fake
	 * EntityPlayer whose id every packet refers to.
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
		private BlockPosition pos;
		public Corp(String name, UUID uuid, Location location, Inventory inv) throws Exception {
		
			this.uuid = uuid;
			this.id = name;
			// Snapped to the centre of the block the body was given at, so labels and the teleport
			// packet sit mid-block.
			this.loc = location.getBlock().getLocation().clone().add(0.5d, 0d ,0.5d);
			this.deadtext = new ArrayList<ArmorStand>();
			this.inv = inv;
			// Y is fixed at 0: the client-side bed block and the bed packet both point at the
			// bottom of this column.
			this.pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			
			// Labels hang below loc: "R.I.P" at -1, the click hint at -1.5, and the countdown
			// hologram from createHolo at -1.2 between them.
			ArmorStand as1 = loc.getWorld().spawn(loc.clone().add(0, -1d, 0), ArmorStand.class);
			as1.setVisible(false);
			as1.setCustomNameVisible(true);
			as1.setCustomName(ChatColor.YELLOW+"✝ "+ChatColor.RED+ChatColor.BOLD+"R.I.P"+ChatColor.YELLOW+" ✝" );
			as1.setGravity(false);
			deadtext.add(as1);
			
			ArmorStand as2 = loc.getWorld().spawn(loc.clone().add(0, -1.5d, 0), ArmorStand.class);
			as2.setVisible(false);
			as2.setCustomNameVisible(true);
			as2.setCustomName(ChatColor.YELLOW+"[Click to collect the loot]");
			as2.setGravity(false);
			deadtext.add(as2);
			
			
			if(Corps.countdown) {
				this.counter = Corps.counter;
				int realcontentsize = Corps.getContentSize(inv);
				// An empty inventory switches to the separate empty_cd duration when emptyinv_cd
				// is on; without countdown, createHolo never runs and holotask stays 0.
				if(realcontentsize == 0 && Corps.emptyinv_cd){
					counter = Corps.empty_cd;
				}
				createHolo();
			}
			if(Corps.effects_dead && Corps.firework_dead != null) {
				Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
		        FireworkMeta fwm = fw.getFireworkMeta();
		        fwm.addEffect(Corps.firework_dead);
		        // Power 0 plus an immediate detonate gives a burst at the body instead of a rising
		        // rocket.
		        fwm.setPower(0);
		        fw.setFireworkMeta(fwm); 
		        fw.detonate();
			}
			
			if(Corps.d_particles.size() != 0) {
				for(ParticleEffect effect: Corps.d_particles) {
					effect.display(1.0f, 1.0f, 1.0f, 1.0f, 10, loc, 15d);
				}
			}
			
			MinecraftServer server = ((CraftServer)Bukkit.getServer()).getServer();
			// The NMS player is built against the server's first loaded world, not loc's world.
			WorldServer world = ((CraftWorld)Bukkit.getServer().getWorlds().get(0)).getHandle();
			// The profile carries the dead player's UUID and the name Bukkit reports for that
			// offline player.
			ep = new EntityPlayer(server, world, new GameProfile(uuid, Bukkit.getOfflinePlayer(uuid).getName()), new PlayerInteractManager(world));
			// Must run last, since the packets need ep to exist.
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
		
		/**
		 * The hologram exists only when d_holo is set, but the task is scheduled either way, every
		 * 20 ticks (one second) starting at once.
		 */
		public void createHolo() {
			
			if(Corps.d_holo) {
				this.holo = loc.getWorld().spawn(loc.clone().add(0, -1.2d, 0), ArmorStand.class);
				holo.setVisible(false);
				holo.setGravity(false);
				holo.setCustomNameVisible(true);
				holo.setCustomName(ChatColor.GREEN+"Disappears in: "+ChatColor.YELLOW+translateSeconds(counter));
				deadtext.add(holo);
			}
		
			this.holotask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Corps.getPlugin(), new Runnable() {
				public void run() {
					
					// With counter 3, runs show 00:02, 00:01 and 00:00, then the fourth run
					// removes the body, about three seconds after creation.
					if(counter == 0) {
						removeBody();
						return;
					}
					counter--;
					
					if(Corps.effects_while_d) {
						// Checked after decrementing: with while_d_time 5 and a start of 60,
						// rockets launch at 55, 50 and so on down to 0. These are not detonated
						// and fly with power fw_height.
						if(counter % Corps.while_d_time == 0) {
							Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
					        FireworkMeta fwm = fw.getFireworkMeta();
					        fwm.addEffect(Corps.firework_while_d);
					        fwm.setPower(Corps.fw_height);
					        fw.setFireworkMeta(fwm); 
						}
					}
					
					if(Corps.d_holo) {
						holo.setCustomName(ChatColor.GREEN+"Disappears in: "+ChatColor.YELLOW+translateSeconds(counter));
					}
				}
			}, 0L, 20L);
		
		}
		
		/**
		 * Formats seconds as mm:ss, padding each part below 10 with a leading zero. For example,
		 * 125 becomes "02:05". Minutes are not capped, so 3700 becomes "61:40".
		 */
		public String translateSeconds(int totalSeconds) {
			final int SECONDS_IN_A_MINUTE = 60;
			
			int min = totalSeconds / SECONDS_IN_A_MINUTE;
			
			String minutes = min+"";
			if((min/10) < 1) {
				minutes = "0"+min;
			}
			int left = totalSeconds % SECONDS_IN_A_MINUTE;

			String seconds = left+"";
			if((left/10) < 1) {
				seconds = "0"+left;
			}
			
			return minutes+":"+seconds;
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
		public void kill() {
			for(ArmorStand as: deadtext) {
				as.remove();
			}
		}

		public void setCounter(int count) {
			this.counter = count;
		}

		public Corp getThis() {
			return this;
		}
		
		public EntityPlayer getEntityPlayer() {
			return ep;
		}
		
		/**
		 * Does for one player what playFakeBed does for all, and returns early when the player is
		 * in another world.
		 */
		public void sendBody(Player p) {
			if(!p.getWorld().equals(loc.getWorld())) return;
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntityTeleport packetTeleport = getTeleportPacket();
			
			
			Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
			// Subtracting l's own y leaves y at 0, where the fake bed block is drawn for this
			// client only.
			p.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
		
			CraftPlayer pl = (CraftPlayer)p;
			pl.getHandle().playerConnection.sendPacket(spawnPacket);
			pl.getHandle().playerConnection.sendPacket(packetBed);
			pl.getHandle().playerConnection.sendPacket(packetTeleport);
		}

		@Override
		public void removeBody() {
			// Cancelling first stops the countdown from reaching removeBody a second time.
			Bukkit.getScheduler().cancelTask(holotask);
			for(ArmorStand as: deadtext) {
				as.remove();
			}
			BlockPosition pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { ep.getId() });
			for(Player player : Bukkit.getOnlinePlayers()) {
				if(!player.getWorld().equals(loc.getWorld())) continue;
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				// Bedrock at y 0 overwrites the fake bed the client was shown, and the destroy
				// packet removes the fake player by ep's id.
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BEDROCK, (byte) 0);

				CraftPlayer pl = (CraftPlayer)player;
				pl.getHandle().playerConnection.sendPacket(destroyPacket);
			}
			
			removeCorp();
		
			if(Corps.effects_removal && Corps.firework_removal != null) {
				Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
		        FireworkMeta fwm = fw.getFireworkMeta();
		        fwm.addEffect(Corps.firework_removal);
		        fwm.setPower(0);
		        fw.setFireworkMeta(fwm); 
		        fw.detonate();
			}
			
			if(Corps.r_particles.size() != 0) {
				for(ParticleEffect effect: Corps.r_particles) {
					effect.display(1.0f, 1.0f, 1.0f, 1.0f, 10, loc, 15d);
				}
			}
		
		}

		@Override
		public void playFakeBed() throws Exception{
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntityTeleport packetTeleport = getTeleportPacket();
			for(Player player : Bukkit.getOnlinePlayers()) {
				
				if(!player.getWorld().equals(loc.getWorld())) continue;
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
			
				CraftPlayer pl = (CraftPlayer)player;
				pl.getHandle().playerConnection.sendPacket(spawnPacket);
				pl.getHandle().playerConnection.sendPacket(packetBed);
				pl.getHandle().playerConnection.sendPacket(packetTeleport);
			}
		}

		@Override
		public void removeCorp() {
			corpses.remove(this);
			
		}
		
		/**
		 * The constructor fills the packet from ep, and the reflective writes then override it.
		 * Coordinates are fixed-point in 1/32 block: x and z come from the integer block position,
		 * y from loc. Angles map 360 degrees to 256 steps, so yaw 90 becomes 64.
		 */
		public PacketPlayOutNamedEntitySpawn getSpawnPacket() {
			PacketPlayOutNamedEntitySpawn packet = new PacketPlayOutNamedEntitySpawn(ep);
			double locY = loc.getY();
			try {
				// The single-letter names are this server version's packet fields. A missing field
				// throws, the exception is printed, and the values set earlier stay in place.
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", uuid);
				setValue(packet, "c", MathHelper.floor(pos.getX() * 32));
				setValue(packet, "d", MathHelper.floor(locY * 32.0D));
				setValue(packet, "e", MathHelper.floor(pos.getZ() * 32));
				setValue(packet, "f", (byte)(MathHelper.floor(loc.getYaw() * 256.0F / 360.0F)));
				setValue(packet, "g", (byte)(MathHelper.floor(loc.getPitch() * 256.0F / 360.0F)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutEntity.PacketPlayOutRelEntityMove getMovePacket() {
			// Moves -20 per block of height on the y axis; the byte cast keeps only the low eight
			// bits of that product.
			int amount = -20*loc.getBlockY();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packet = new PacketPlayOutEntity.PacketPlayOutRelEntityMove(ep.getId(), (byte)0, (byte)amount, (byte)0, false);
			return packet;
		}

		/**
		 * Sent after the bed packet to place the fake player at the exact block-centred loc; field
		 * g is set true.
		 */
		public PacketPlayOutEntityTeleport getTeleportPacket() {
			PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport();
			try {
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", MathHelper.floor(loc.getX() * 32.0D));
				setValue(packet, "c", MathHelper.floor(loc.getY() * 32.0D));
				setValue(packet, "d", MathHelper.floor(loc.getZ() * 32.0D));
				setValue(packet, "e", (byte)(MathHelper.floor(loc.getYaw() * 256.0F / 360.0F)));
				setValue(packet, "f", (byte)(MathHelper.floor(loc.getPitch() * 256.0F / 360.0F)));
				setValue(packet, "g", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutBed getbedPacket() {
			// Entity id and bed position are written again by reflection, with the position at y 0
			// to match the bed block sent to the client.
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
	
	/**
	 * getDeclaredField sees only fields declared on the instance's runtime class itself, not
	 * inherited ones.
	 */
	public void setValue(Object instance, String fieldName, Object value) throws Exception {
		Field field = instance.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(instance, value);
	}
	
	/**
	 * Builds a throwaway EntityHuman in the player's world with their profile, stubs its abstract
	 * methods with no-ops, and returns its DataWatcher.
	 */
	public static DataWatcher clonePlayerDatawatcher(Player player, int currentEntId) {
		EntityHuman h = new EntityHuman(((CraftWorld) player.getWorld()).getHandle(), ((CraftPlayer) player).getProfile()) {

			@Override
			public void sendMessage(IChatBaseComponent message) {}

			@Override
			public boolean a(int index, String name) {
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
		};
		return h.getDataWatcher();
	}

	
	public boolean hasCorp(Player p) {
		boolean has = false;
		for(Corp corp: corpses) {
			// Matches on the dead player's UUID, so it is true if any corpse of that player is
			// still in the list.
			if(corp.uuid.equals(p.getUniqueId())) {
				has = true;
				break;
			}
		}
		return has;
	}

	@Override
	public void sendAllCorps(Player p) {
		// Each corpse's sendBody skips players in other worlds, so this can be called without
		// checking the player's world first.
		for(Corp corp: corpses) {
			corp.sendBody(p);
		}
	}

	
}
