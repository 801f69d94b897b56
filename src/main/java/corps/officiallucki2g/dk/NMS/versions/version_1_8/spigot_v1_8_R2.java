/*
 * Keeps the server's list of player corpses for this server build and shows each one to clients as
 * a fake sleeping player. A `Corp` is built from a name, UUID, location and inventory: it spawns
 * floating text stands, may start a once-per-second countdown, and sends spawn, bed and teleport
 * packets to every player in the same world. When the countdown reaches zero, `removeBody`
 * destroys the fake player and the stands and drops the corpse from the shared `corpses` list.
 * `save` writes every listed corpse to the bodies config and then removes its stands, and
 * `sendAllCorps` replays the packets for a single player.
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
import net.minecraft.server.v1_8_R2.BlockPosition;
import net.minecraft.server.v1_8_R2.DataWatcher;
import net.minecraft.server.v1_8_R2.EntityHuman;
import net.minecraft.server.v1_8_R2.EntityPlayer;
import net.minecraft.server.v1_8_R2.IChatBaseComponent;
import net.minecraft.server.v1_8_R2.MathHelper;
import net.minecraft.server.v1_8_R2.MinecraftServer;
import net.minecraft.server.v1_8_R2.PacketPlayOutBed;
import net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_8_R2.PlayerInteractManager;
import net.minecraft.server.v1_8_R2.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_8_R2.CraftServer;
import org.bukkit.craftbukkit.v1_8_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.FireworkMeta;

public class spigot_v1_8_R2 implements INMSHandler{
	
	/**
	 * Shared by the outer handler and every `Corp`: corpses add themselves through `spawn` or
	 * `addCorp` and take themselves out through `removeCorp`.
	 */
	private List<Corp> corpses;
	
	public spigot_v1_8_R2() {
		corpses = new ArrayList<Corp>();
	}
	
	@Override
	public void spawn(String name, UUID uuid, Location loc, Inventory inv) throws Exception {
		
		corpses.add(new Corp(name, uuid, loc, inv));
		
	}

	@Override
	public void save() {
		
		if(corpses.size() < 0){
			SettingsManager.getBodies().set("bodies", null);
			return;
		}
		
		int nxname = 0;
		// The whole "bodies" section is wiped first, so entries from an earlier save that no
		// longer exist do not survive alongside the new indices.
		SettingsManager.getBodies().set("bodies", null);
		
		for(Corp corp : corpses){
			
			// Each corpse is stored under a running index, so three corpses become "bodies.0",
			// "bodies.1" and "bodies.2", each with a uuid, a location section and an inventory
			// section.
			SettingsManager.getBodies().set("bodies." + nxname + ".uuid", corp.getUuid().toString());
			
			
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location"), "bodies." + nxname + ".location");
			CorpManager.getInstance().saveLocation(corp.getLoc(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".location"));
			CorpManager.getInstance().testSection(SettingsManager.getBodies(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory"), "bodies." + nxname + ".inventory");
			CorpManager.getInstance().saveInventory(corp.getInventory(), (ConfigurationSection) SettingsManager.getBodies().get("bodies." + nxname + ".inventory"), corp.getUuid());
			
			// Only the corpse's armor stands are removed; the corpse stays in `corpses`.
			corp.kill();
			
			nxname++;
			
		}
		
	}
	@Override
	public Corp getCorp(Location location){
		
		Corp corp = null;
		
		for(Corp c : corpses){
			
			// Stored locations are block centres, so this matches only when the argument plus one
			// block of height equals that centre exactly, with `Location.equals` also comparing
			// world, yaw and pitch.
			if(c.loc.equals(location.clone().add(0,1,0))){
				
				corp = c;
				break;
				
			}
			
		}
		
		return corp;
		
	}
	
	@Override
	public void addCorp(UUID id, Location loc, Inventory inv) throws Exception {
		
		corpses.add(new Corp(CorpManager.getInstance().getNextName(), id, loc, inv));
		
	}
	@Override
	public Corp getCorp(String name){
		
		Corp corp = null;
		
		for(Corp c : corpses){
			
			// Looks corpses up by their inventory's title; if two share a title, the earlier one
			// in the list wins.
			if(c.inv.getName().equals(name)){
				
				corp = c;
				break;
				
			}
			
		}
		
		return corp;
		
	}

	public void setValue(Object instance, String fieldName, Object value) throws Exception {
		// `getDeclaredField` searches only the runtime class itself, not its superclasses, and
		// throws `NoSuchFieldException` if the name is absent; the packet builders below depend on
		// the single-letter field names of these packet classes.
		Field field = instance.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(instance, value);
	}
	
	public static DataWatcher clonePlayerDatawatcher( Player player , int currentEntId){

		// The anonymous subclass fills in the methods `EntityHuman` leaves abstract with empty or
		// false results, so a human entity with the player's profile can be built only to read its
		// data watcher.
		EntityHuman npcPlayer = new EntityHuman(((CraftWorld)player.getWorld()).getHandle(),((CraftPlayer)player).getProfile() ){

			@Override
			public void sendMessage(IChatBaseComponent iChatBaseComponent) { }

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

		return npcPlayer.getDataWatcher();
	}
	
	/**
	 * One corpse: its floating text, its countdown task, and the fake `EntityPlayer` whose packets
	 * draw the body.
	 */
	public class Corp implements INMSHandler.Corp{
		
		private String id;
		private Location loc;
		private UUID uuid;
		private ArmorStand holo;
		/**
		 * Holds every stand spawned for this corpse, including the countdown hologram when one
		 * exists, so `kill` and `removeBody` can remove them together.
		 */
		private ArrayList<ArmorStand> deadtext;
		/**
		 * Scheduler id of the countdown task; it is only assigned when `createHolo` runs.
		 */
		private int holotask;
		private int counter;
		private Inventory inv;
		
		private EntityPlayer ep;
		/**
		 * Column of the fake bed at height 0, beneath the corpse's x and z.
		 */
		private BlockPosition pos;
		
		public Corp(String name, UUID uuid, Location location, Inventory inv) throws Exception {
			
			this.uuid = uuid;
			this.id = name;
			// Snaps to the centre of the block, for example a point in block (3, 64, -7) becomes
			// (3.5, 64, -6.5).
			this.loc = location.getBlock().getLocation().clone().add(0.5,0,0.5);
			this.deadtext = new ArrayList<ArmorStand>();
			
			this.inv = inv;
			

			
			this.pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			
			// The two text lines hang 1 and 1.5 blocks below the corpse; the countdown stand in
			// `createHolo` goes at 1.2, between them.
			ArmorStand as1 = this.loc.getWorld().spawn(loc.clone().add(0,-1,0), ArmorStand.class);
			as1.setVisible(false);
			as1.setCustomNameVisible(true);
			as1.setCustomName(ChatColor.YELLOW +""+ "✝" + " " + ChatColor.RED + "" + ChatColor.BOLD + "R.I.P" + ChatColor.YELLOW + " "+"✝");
			as1.setGravity(false);
			deadtext.add(as1);
			
			ArmorStand as2 = this.loc.getWorld().spawn(loc.clone().add(0,-1.5,0), ArmorStand.class);
			as2.setVisible(false);
			as2.setCustomNameVisible(true);
			as2.setCustomName(ChatColor.YELLOW + "[Click to collect the loot]");
			as2.setGravity(false);
			deadtext.add(as2);
			
			if(Corps.countdown){
				
				this.counter = Corps.counter;
				
				int realcontentsize = Corps.getContentSize(inv);
				
				// An empty inventory switches to the separate empty-inventory countdown when that
				// option is on.
				if(realcontentsize == 0 && Corps.emptyinv_cd){
					
					this.counter = Corps.empty_cd;
					
				}
				
				this.createHolo();
				
			}
			
			if(Corps.effects_dead){
				if(Corps.firework_dead != null){
				    Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
				    FireworkMeta fwm = fw.getFireworkMeta();
				    
				    fwm.addEffect(Corps.firework_dead);
				    // With power 0 and an immediate `detonate`, the burst happens at the corpse
				    // instead of flying upward.
				    fwm.setPower(0);
				    
				    fw.setFireworkMeta(fwm);
				    fw.detonate();
				}
				
			}
			if(Corps.d_particles.size() != 0){
				
				for(ParticleEffect effect : Corps.d_particles){
					
					effect.display(1f, 1f, 1f, 1f, 10, loc, 15);
					
				}
				
			}
			

			MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
			// The fake player is always created in the server's first world, whatever world the
			// corpse is in; its name is looked up from the offline player for this UUID.
			WorldServer world = ((CraftWorld) Bukkit.getServer().getWorlds().get(0)).getHandle();
			ep = new EntityPlayer(server, world, new GameProfile(uuid, Bukkit.getOfflinePlayer(uuid).getName()), new PlayerInteractManager(world));
			
			// Must come after `ep` is set, because every packet builder reads the entity's id.
			this.playFakeBed();
			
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

		public void createHolo(){
			
			if(Corps.d_holo){
				
				holo = this.loc.getWorld().spawn(loc.clone().add(0,-1.2,0), ArmorStand.class);
				holo.setVisible(false);
				holo.setGravity(false);
				holo.setCustomNameVisible(true);
				holo.setCustomName(ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + translateSeconds(this.counter));
				deadtext.add(holo);
				
			}
			
			// Repeats every 20 ticks, so at the normal 20 ticks per second `counter` counts down
			// in seconds.
			holotask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Corps.getPlugin(), new Runnable() {

				@Override
				public void run() {
					
					if(counter == 0){
						
						// On the tick after `counter` reaches 0 the body is removed, and
						// `removeBody` cancels this very task so it does not fire again.
						removeBody();
						return;
						
					}
					
					counter -= 1;
					
					if(Corps.effects_while_d){
						
						// The flying firework is launched whenever the remaining seconds are a
						// multiple of `Corps.while_d_time`, for example at 60, 30 and 0 with an
						// interval of 30.
						if(counter % Corps.while_d_time == 0){
							
							Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
						    FireworkMeta fwm = fw.getFireworkMeta();
						    
						    fwm.addEffect(Corps.firework_while_d);
						    fwm.setPower(Corps.fw_height);
						    
						    fw.setFireworkMeta(fwm);
							
						}
						
					}
					
					// Guarded by the same flag as the spawn in `createHolo`, because `holo` stays
					// null when the hologram is disabled.
					if(Corps.d_holo){
						
						holo.setCustomName(ChatColor.GREEN + "Disappears in: " + ChatColor.YELLOW + translateSeconds(counter));
						
					}
					
				}
				
			}, 0L, 20L);
			
		}
		
		/**
		 * Formats seconds as mm:ss with two-digit padding, for example 125 gives "02" and "05", so
		 * "02:05"; 600 gives "10:00".
		 */
		public String translateSeconds(int totalSeconds){
			
			int min = totalSeconds/60;
			String minutes = min + "";
			if(min/10 < 1)
				minutes = "0" + min;
			int left = totalSeconds%60;
			String seconds = left + "";
			if(left/10 < 1)
				seconds = "0" + left;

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
		public Inventory getInventory(){
			
			return inv;
			
		}
		
		public void kill(){
			
			for(ArmorStand as : this.deadtext){
				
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
		
		public EntityPlayer getEntityPlayer(){
			
			return this.ep;
			
		}
		
		@Override
		public void sendBody(Player player) {
			
			// Players in another world are skipped, since the packets carry only coordinates and
			// no world.
			if(!player.getWorld().equals(loc.getWorld())) return;
			
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntityTeleport packetTeleport = getTeleportPacket();
			
			Location l = new Location(loc.getWorld(), this.pos.getX(), this.pos.getY(), this.pos.getZ());
            // `pos` already has y 0, so the fake bed block is shown at height 0 of the corpse's
            // column; the client needs it there before the bed packet that points at `pos`.
            player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
            
            CraftPlayer pl = (CraftPlayer)player;
            pl.getHandle().playerConnection.sendPacket(spawnPacket);
            pl.getHandle().playerConnection.sendPacket(packetBed);
            // Spawn first, then the bed packet lays the figure down at the bed position, then the
            // teleport moves the lying figure to the corpse's real location.
            pl.getHandle().playerConnection.sendPacket(packetTeleport);
	        
		}
		
		@Override
		public void removeBody() {
			
			// Cancelling first stops the countdown from calling this method again while teardown
			// runs.
			Bukkit.getScheduler().cancelTask(holotask);
			
			for(ArmorStand as : deadtext){
				
				as.remove();
				
			}
			
			BlockPosition pos = new BlockPosition(loc.getBlockX(), 0, loc.getBlockZ());
			PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { ep.getId() });
			
			for(Player player : Bukkit.getOnlinePlayers()){
				
				if(!player.getWorld().equals(loc.getWorld())) continue;
				Location l = new Location(loc.getWorld(), pos.getX(), pos.getY(), pos.getZ());
	            // Overwrites the client's fake bed with bedrock at the same height-0 position.
	            player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BEDROCK, (byte) 0);
				
	            CraftPlayer pl = (CraftPlayer)player;
	            pl.getHandle().playerConnection.sendPacket(destroyPacket);
				
			}
			
			// Called after the packets so the corpse is dropped from the shared list only once
			// clients have been told to forget it.
			this.removeCorp();
			
			if(Corps.effects_removal){
				if(Corps.firework_removal != null){
				    Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
				    FireworkMeta fwm = fw.getFireworkMeta();
				    
				    fwm.addEffect(Corps.firework_removal);
				    fwm.setPower(0);
				    
				    fw.setFireworkMeta(fwm);
				    fw.detonate();
				}
			}
			if(Corps.r_particles.size() != 0){
				
				for(ParticleEffect effect : Corps.r_particles){
					
					effect.display(1f, 1f, 1f, 1f, 10, loc, 15);
					
				}
				
			}
			
		}
		
		/**
		 * Same packet sequence as `sendBody`, broadcast to every online player who shares the
		 * corpse's world at creation time.
		 */
		@Override
		public void playFakeBed() throws Exception{
			
			PacketPlayOutNamedEntitySpawn spawnPacket = getSpawnPacket();
			PacketPlayOutBed packetBed = getbedPacket();
			PacketPlayOutEntityTeleport packetTeleport = getTeleportPacket();
			
			for(Player player : Bukkit.getOnlinePlayers()){
				
				if(!player.getWorld().equals(loc.getWorld())) continue;
				Location l = new Location(loc.getWorld(), this.pos.getX(), this.pos.getY(), this.pos.getZ());
	            player.sendBlockChange(l.subtract(0, l.getY(), 0), Material.BED_BLOCK, (byte) 0);
	            
	            CraftPlayer pl = (CraftPlayer)player;
	            pl.getHandle().playerConnection.sendPacket(spawnPacket);
	            pl.getHandle().playerConnection.sendPacket(packetBed);
	            pl.getHandle().playerConnection.sendPacket(packetTeleport);
				
			}
			
		}
		
		@Override
		public void removeCorp(){
			
			corpses.remove(this);
			
		}
		
		public PacketPlayOutNamedEntitySpawn getSpawnPacket() {
			
			PacketPlayOutNamedEntitySpawn packet = new PacketPlayOutNamedEntitySpawn(ep);
			double locY = this.loc.getY();

	        try {
				setValue(packet, "a", this.ep.getId());
				setValue(packet, "b", uuid);
		        // Positions are sent as fixed-point values in 1/32 block units, so x 10 becomes
		        // 320; the spawn uses the bed column's x and z with the corpse's y.
		        setValue(packet, "c", MathHelper.floor(pos.getX() * 32));
		        setValue(packet, "d", MathHelper.floor(locY * 32.0D));
		        setValue(packet, "e", MathHelper.floor(pos.getZ() * 32));
		        // Angles are packed into a byte as 256 steps per turn, so a yaw of 90 degrees
		        // becomes 64.
		        setValue(packet, "f", (byte) MathHelper.floor(this.loc.getYaw() * 256.0F / 360.0F));
		        setValue(packet, "g", (byte) MathHelper.floor(this.loc.getPitch() * 256.0F / 360.0F));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
			return packet;
		}
		
		public PacketPlayOutEntityTeleport getTeleportPacket() {
			
			PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport();
	        try {
				setValue(packet, "a", this.ep.getId());

				setValue(packet, "b", MathHelper.floor(this.loc.getX() * 32.0D));
				setValue(packet, "c", MathHelper.floor(this.loc.getY() * 32.0D));
				setValue(packet, "d", MathHelper.floor(this.loc.getZ() * 32.0D));
		        setValue(packet, "e", (byte) MathHelper.floor(this.loc.getYaw() * 256.0F / 360.0F));
		        setValue(packet, "f", (byte) MathHelper.floor(this.loc.getPitch() * 256.0F / 360.0F));
				// The trailing boolean field is set to true alongside the exact corpse
				// coordinates.
				setValue(packet, "g", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
			return packet;
		}
		
		public PacketPlayOutBed getbedPacket() {
			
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

	@Override
	public boolean hasCorp(Player player) {
		
		boolean has = false;
		
		for(Corp corp : corpses){
			
			// Matches on the UUID the corpse was created for, so it reports whether any corpse
			// exists for this player.
			if(corp.uuid.equals(player.getUniqueId())){
				
				has = true;
				break;
				
			}
			
		}
		
		return has;
	}

	@Override
	public void sendAllCorps(Player player) {
		
		// Each `sendBody` call filters by world on its own, so only corpses in the player's
		// current world are drawn.
		for(Corp corp : corpses){
			
			corp.sendBody(player);
			
		}
		
	}
	
}
