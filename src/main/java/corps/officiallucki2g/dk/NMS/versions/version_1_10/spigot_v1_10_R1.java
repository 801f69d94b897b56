/*
 * Implements the corpse handler for one server version by keeping an in-memory list of corpses,
 * each shown as a fake sleeping player sent by packets plus floating name-tag armor stands.
 * Corpses are created through spawn or addCorp, whose Corp constructor spawns the stands, starts
 * the optional once-per-second countdown and broadcasts the body to players in the same world. The
 * countdown ends in removeBody, which destroys the fake body for clients, drops the corpse from
 * the shared list and plays removal effects. Lookups scan the list by location, inventory title or
 * owner UUID, and save writes every corpse to the bodies configuration.
 */
package corps.officiallucki2g.dk.NMS.versions.version_1_10;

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
import net.minecraft.server.v1_10_R1.BlockPosition;
import net.minecraft.server.v1_10_R1.DataWatcher;
import net.minecraft.server.v1_10_R1.DataWatcherObject;
import net.minecraft.server.v1_10_R1.DataWatcherRegistry;
import net.minecraft.server.v1_10_R1.EntityHuman;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.IChatBaseComponent;
import net.minecraft.server.v1_10_R1.MathHelper;
import net.minecraft.server.v1_10_R1.MinecraftServer;
import net.minecraft.server.v1_10_R1.PacketPlayOutBed;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntity;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_10_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_10_R1.PlayerInteractManager;
import net.minecraft.server.v1_10_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.FireworkMeta;

public class spigot_v1_10_R1 implements INMSHandler{

	/**
	 * Shared by all Corp instances: spawn and addCorp append to it, removeCorp removes by
	 * identity, and every lookup scans it in insertion order, so the earliest match wins.
	 */
	private List<Corp> corpses = new ArrayList<>();

	/**
	 * If the Corp constructor throws, the exception propagates and nothing is added to the list.
	 */
	public void spawn(String name, UUID uuid, Location spawnLoc, Inventory inv) throws Exception{
		corpses.add(new Corp(name, uuid, spawnLoc, inv));
	}

	public void save(){
		if(corpses.size() < 0){
			SettingsManager.getBodies().set("bodies", null);
			return;
		}
		int nxname = 0;
		// The whole bodies section is wiped first so entries from an earlier save with more
		// corpses don't survive; corpses are then written under consecutive keys bodies.0,
		// bodies.1 and so on.
		SettingsManager.getBodies().set("bodies", null);
		for(Corp corp : corpses){
			SettingsManager.getBodies().set("bodies." + nxname + ".uuid", corp.getUuid().toString());
			// Each location and inventory path goes through testSection before it is fetched as a
			// ConfigurationSection and handed to CorpManager for writing; the countdown value is
			// not written.
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location"), "bodies." + nxname + ".location");
			CorpManager.getInstance().saveLocation(corp.getLoc(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location"));
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory"), "bodies." + nxname + ".inventory");
			CorpManager.getInstance().saveInventory(corp.getInventory(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory"), corp.getUuid());
			// kill only removes the armor stands; the countdown task, the fake player on clients
			// and the list entry are left as they are.
			corp.kill();
			nxname++;
		}
	}

	/**
	 * Matches a corpse whose centred location equals l moved by (0.5, 1, 0.5), so l must be the
	 * block directly below the corpse; e.g. a corpse in block (10, 64, -3) sits at (10.5, 64,
	 * -2.5) and is found with l = (10, 63, -3). Returns null when nothing matches.
	 */
	public Corp getCorp(Location l){
		Corp corp = null;
		for(Corp c : corpses){
			if(c.loc.equals(l.clone().add(0.5, 1.0, 0.5))){
				corp = c;
				break;
			}
		}
		return corp;
	}

	/**
	 * Works like spawn, except that the corpse name comes from CorpManager.getNextName instead of
	 * the caller.
	 */
	public void addCorp(UUID id, Location loc, Inventory inv) throws Exception{
		// The id is the next number from CorpManager, as a string.
		corpses.add(new Corp(CorpManager.getInstance().getNextName(), id, loc, inv));
	}

	/**
	 * Finds a corpse by the title of its loot inventory, not by its id; returns null if none
	 * matches and the earliest added if several share a title.
	 */
	public Corp getCorp(String name){
		Corp corp = null;
		for(Corp c : corpses){
			if(c.inv.getName().equals(name)){
				corp = c;
				break;
			}
		}
		return corp;
	}

	/**
	 * One corpse: its loot inventory, owner UUID, centred location, the armor stands showing its
	 * texts, the countdown and its repeating task, and the fake EntityPlayer whose packets draw
	 * the body.
	 */
	public class Corp implements INMSHandler.Corp{

		private String id;
		private Location loc;
		private UUID uuid;
		private ArmorStand holo;
		private ArrayList<ArmorStand> deadtext;
		private int holotask;
		private int counter;
		private Inventory inv;
		private EntityPlayer ep;
		/**
		 * Block X and Z of the corpse with Y fixed at 0; the bed block change, the bed packet and
		 * the spawn packet's X and Z all use it.
		 */
		private BlockPosition pos;

		@SuppressWarnings("deprecation")
		public Corp(String name, UUID uuid, Location spawnLoc, Inventory input) throws Exception{
			this.uuid = uuid;
			id = name;
			// Snapping to the block and adding 0.5 on X and Z centres the corpse, e.g. (10.7,
			// 64.2, -2.1) becomes (10.5, 64, -2.5).
			loc = spawnLoc.getBlock().getLocation().clone().add(0.5, 0, 0.5);
			deadtext = new ArrayList<>();
			inv = input;
			pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			// Stands sit at the block corner one block lower, as1 at -1, the countdown stand at
			// -1.2 and as2 at -1.5, so the texts stack from top to bottom in that order.
			ArmorStand as1 = loc.getWorld().spawn(loc.clone().add(-0.5, -1, -0.5), ArmorStand.class);
			as1.setVisible(false);
			as1.setCustomNameVisible(true);
			as1.setCustomName(ChatColor.YELLOW + "✝ " + ChatColor.RED + ChatColor.BOLD + "R.I.P" + ChatColor.YELLOW + " ✝");
			as1.setGravity(false);
			deadtext.add(as1);
			ArmorStand as2 = loc.getWorld().spawn(loc.clone().add(-0.5, -1.5, -0.5), ArmorStand.class);
			as2.setVisible(false);
			as2.setCustomNameVisible(true);
			as2.setCustomName(ChatColor.YELLOW + "[Click to collect the loot]");
			as2.setGravity(false);
			deadtext.add(as2);
			// Without countdown the counter stays 0 and no task is scheduled, so nothing in this
			// class calls removeBody for the corpse.
			if(Corps.countdown){
				counter = Corps.counter;
				int realcontentsize = Corps.getContentSize(inv);
				// An empty inventory switches to the separate empty_cd duration when emptyinv_cd
				// is set; Corps.getContentSize decides what counts as empty.
				if(realcontentsize == 0 && Corps.emptyinv_cd){
					counter = Corps.empty_cd;
				}
				createHolo();
			}
			if(Corps.effects_dead && Corps.firework_dead != null){
				// Power 0 plus an immediate detonate makes the death firework burst at the corpse
				// instead of flying.
				Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
				FireworkMeta fwm = fw.getFireworkMeta();
				fwm.addEffect(Corps.firework_dead);
				fwm.setPower(0);
				fw.setFireworkMeta(fwm);
				fw.detonate();
			}
			if(Corps.d_particles.size() != 0){
				for(ParticleEffect effect : Corps.d_particles){
					effect.display(1, 1, 1, 1, 10, loc, 15);
				}
			}
			MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
			// The fake player is built in the first loaded world whatever world the corpse is in,
			// with a profile carrying the owner's UUID and offline name; its entity id is what
			// every packet refers to.
			WorldServer world = ((CraftWorld) Bukkit.getServer().getWorlds().get(0)).getHandle();
			ep = new EntityPlayer(server, world, new GameProfile(uuid, Bukkit.getOfflinePlayer(uuid).getName()), new PlayerInteractManager(world));
			// This reaches only players online now; players who join or respawn later get the body
			// through sendBody.
			playFakeBed();
		}

		public String getId(){
			return id;
		}

		public Location getLoc(){
			return loc;
		}

		public UUID getUuid(){
			return uuid;
		}

		public void createHolo(){
			if(Corps.d_holo){
				holo = loc.getWorld().spawn(loc.clone().add(-0.5, -1.2, -0.5), ArmorStand.class);
				holo.setVisible(false);
				holo.setGravity(false);
				holo.setCustomNameVisible(true);
				holo.setCustomName(ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + translateSeconds(counter));
				deadtext.add(holo);
			}
			// Repeats every 20 ticks starting at once; the task id is kept so removeBody can
			// cancel it.
			holotask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Corps.getPlugin(), new Runnable(){

				public void run(){
					// At 0 the body is removed, the task cancelled and this run ends.
					if(counter == 0){
						removeBody();
						return;
					}
					// Counting from 60 with while_d_time 10: the first run shows 59, fireworks go
					// off at 50, 40, and so on down to 0, and the run after 0 removes the body, so
					// the corpse lasts counter + 1 runs.
					counter--;
					if(Corps.effects_while_d){
						// Corps.while_d_time must be non-zero, as the modulo throws
						// ArithmeticException on 0.
						if(counter % Corps.while_d_time == 0){
							Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
							FireworkMeta fwm = fw.getFireworkMeta();
							fwm.addEffect(Corps.firework_while_d);
							fwm.setPower(Corps.fw_height);
							fw.setFireworkMeta(fwm);
						}
					}
					// holo is only assigned when d_holo is set, and the same flag guards this
					// update.
					if(Corps.d_holo){
						holo.setCustomName(ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + translateSeconds(counter));
					}
				}

			}, 0, 20);
		}

		/**
		 * Formats seconds as mm:ss with each part zero-padded below 10, e.g. 125 gives 02:05 and
		 * 6000 gives 100:00, since minutes are not capped at two digits.
		 */
		public String translateSeconds(int totalSeconds){
			int min = totalSeconds / 60;
			String minutes = min + "";
			if(min / 10 < 1) minutes = "0" + min;
			int left = totalSeconds % 60;
			String seconds = left + "";
			if(left / 10 < 1) seconds = "0" + left;

			return minutes + ":" + seconds;
		}

		public ArmorStand getHolo(){
			return holo;
		}

		public ArrayList<ArmorStand> getDeadtext(){
			return deadtext;
		}

		public int getHolotask(){
			return holotask;
		}

		public int getCounter(){
			return counter;
		}

		public Inventory getInventory(){
			return inv;
		}

		/**
		 * Unlike removeBody, this neither cancels the task, sends destroy packets nor removes the
		 * corpse from the list.
		 */
		public void kill(){
			for(ArmorStand as : deadtext){
				as.remove();
			}
		}

		public void setCounter(int count){
			counter = count;
		}

		public Corp getThis(){
			return this;
		}

		public EntityPlayer getEntityPlayer(){
			return ep;
		}

		@SuppressWarnings("deprecation")
		public void sendBody(Player p){
			if(!p.getWorld().equals(loc.getWorld())) return;
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packetMove = getMovePacket();
			Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
			// The bed block is sent at Y 0 (subtracting l's own Y keeps it at 0), giving the
			// client a bed where the bed packet places the fake player; only that client's view of
			// the block changes.
			p.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
			CraftPlayer pl = (CraftPlayer) p;
			// Spawn goes first because the bed and move packets refer to the entity id it creates.
			pl.getHandle().playerConnection.sendPacket(spawnPacket);
			pl.getHandle().playerConnection.sendPacket(packetBed);
			pl.getHandle().playerConnection.sendPacket(packetMove);
		}

		@SuppressWarnings("deprecation")
		public void removeBody(){
			// Cancelling first stops the repeating task, which calls this method at 0, from
			// running it again.
			Bukkit.getScheduler().cancelTask(holotask);
			for(ArmorStand as : deadtext){
				as.remove();
			}
			BlockPosition pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { ep.getId() });
			for(Player player : Bukkit.getOnlinePlayers()){
				if(!player.getWorld().equals(loc.getWorld())) continue;
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				// Each client in the corpse's world sees the fake bed block replaced with bedrock
				// and the fake player destroyed by entity id.
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BEDROCK, (byte) 0);
				CraftPlayer pl = (CraftPlayer) player;
				pl.getHandle().playerConnection.sendPacket(destroyPacket);
			}
			// From here on lookups no longer find the corpse, but the effects below still use loc.
			removeCorp();
			if(Corps.effects_removal && Corps.firework_removal != null){
				Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
				FireworkMeta fwm = fw.getFireworkMeta();
				fwm.addEffect(Corps.firework_removal);
				fwm.setPower(0);
				fw.setFireworkMeta(fwm);
				fw.detonate();
			}
			if(Corps.r_particles.size() != 0){
				for(ParticleEffect effect : Corps.r_particles){
					effect.display(1, 1, 1, 1, 10, loc, 15);
				}
			}
		}

		@SuppressWarnings("deprecation")
		public void playFakeBed() throws Exception{
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packetMove = getMovePacket();
			for(Player player : Bukkit.getOnlinePlayers()){
				if(!player.getWorld().equals(loc.getWorld())) continue;
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
				player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
				CraftPlayer pl = (CraftPlayer) player;
				pl.getHandle().playerConnection.sendPacket(spawnPacket);
				pl.getHandle().playerConnection.sendPacket(packetBed);
				pl.getHandle().playerConnection.sendPacket(packetMove);
			}
		}

		public void removeCorp(){
			corpses.remove(this);
		}

		public PacketPlayOutNamedEntitySpawn getSpawnPacket(){
			// The private fields a to e are overwritten by reflection with the fake player's
			// entity id, the owner UUID, the block X, the corpse's own Y and the block Z; on a
			// reflection error the trace is printed and the packet is returned as the constructor
			// left it.
			PacketPlayOutNamedEntitySpawn packet = new PacketPlayOutNamedEntitySpawn(ep);
			double locY = loc.getY();
			DataWatcher w = new DataWatcher(null);
			w.register(new DataWatcherObject<>(6, DataWatcherRegistry.c), 20.0F);
			w.register(new DataWatcherObject<>(10, DataWatcherRegistry.a), (byte) 127);
			try{
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", uuid);
				setValue(packet, "c", pos.getX());
				setValue(packet, "d", locY);
				setValue(packet, "e", pos.getZ());
			}catch(Exception e){
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutEntity.PacketPlayOutRelEntityMove getMovePacket(){
			// The Y offset is -20 times the corpse's block Y, e.g. -1280 for a corpse at Y 64.
			int amount = -20 * loc.getBlockY();
			PacketPlayOutEntity.PacketPlayOutRelEntityMove packet = new PacketPlayOutEntity.PacketPlayOutRelEntityMove(ep.getId(), 0, amount, 0, false);
			return packet;
		}

		public PacketPlayOutEntityTeleport getTeleportPacket(){
			PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(ep);
			try{
				setValue(packet, "b", pos.getX());
				setValue(packet, "c", loc.getBlockY());
				setValue(packet, "d", pos.getZ());
				// Angles are scaled from degrees to 256 steps per turn, e.g. yaw 90 gives 64.
				setValue(packet, "e", (byte) MathHelper.floor(loc.getYaw() * 256.0F / 360.0F));
				setValue(packet, "f", (byte) MathHelper.floor(loc.getPitch() * 256.0F / 360.0F));
				setValue(packet, "g", true);
			}catch(Exception e){
				e.printStackTrace();
			}
			return packet;
		}

		public PacketPlayOutBed getbedPacket(){
			// The entity id and bed position fields are set again by reflection; errors are
			// printed and the packet is still returned.
			PacketPlayOutBed packet = new PacketPlayOutBed(ep, pos);
			try{
				setValue(packet, "a", ep.getId());
				setValue(packet, "b", pos);
			}catch(Exception e){
				e.printStackTrace();
			}
			return packet;
		}
	}

	public void setValue(Object instance, String fieldName, Object value) throws Exception{
		// Looks up the field only on the instance's own class, so a wrong name or a field declared
		// in a superclass throws NoSuchFieldException; setAccessible lets private fields be
		// written.
		Field field = instance.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(instance, value);
	}

	@SuppressWarnings("deprecation")
	public static DataWatcher clonePlayerDatawatcher(Player player, int currentEntId){
		// Builds a throwaway EntityHuman with the player's world and profile, fills in its
		// abstract methods with inert answers and returns that entity's DataWatcher; the entity is
		// not added to the world here.
		EntityHuman h = new EntityHuman(((CraftWorld) player.getWorld()).getHandle(), ((CraftPlayer) player).getProfile()){

			public void sendMessage(IChatBaseComponent message){}

			public boolean a(int level, String n){
				return false;
			}

			public BlockPosition getChunkCoordinates(){
				return null;
			}

			public boolean isSpectator(){
				return false;
			}

			public boolean z(){
				return false;
			}

		};
		return h.getDataWatcher();
	}

	/**
	 * Returns true when any corpse belongs to p's UUID; PlayerDeath uses this to refuse a second
	 * corpse.
	 */
	public boolean hasCorp(Player p){
		boolean has = false;
		for(Corp corp : corpses){
			if(corp.uuid.equals(p.getUniqueId())){
				has = true;
				break;
			}
		}
		return has;
	}

	public void sendAllCorps(Player p){
		// Each corpse's sendBody applies its own world check, so p only receives bodies in its
		// current world.
		for(Corp corp : corpses){
			corp.sendBody(p);
		}
	}
}
