/*
 * Turns a player's death into a corpse: on death the location and a copy of the inventory are
 * parked in Corps' maps and the normal drops are cleared, and on respawn a task one second later
 * builds the corpse from those maps. Every respawn also, after the same delay, sends all existing
 * corpses to the player.
 */
package corps.officiallucki2g.dk;

import corps.officiallucki2g.dk.NMS.VersionHandlerManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlayerDeath implements Listener{

	@EventHandler
	public void on(PlayerDeathEvent ev){
		Player p = ev.getEntity();
		// A player who already owns a corpse keeps the normal drops, because the method returns
		// before they are cleared.
		if(VersionHandlerManager.getNMSHandler().hasCorp(p)){
			p.sendMessage(Corps.warnPrefix + ChatColor.RED + " You already have a dead body and can't have 2!");
			return;
		}
		Corps.death_loc.put(p, p.getLocation());
		Corps.death_inv.put(p, createInventory(p.getInventory(), p));
		ev.getDrops().clear();
	}

	@EventHandler
	public void on(PlayerRespawnEvent e) throws Exception{
		final Player p = e.getPlayer();
		// Entries are removed only after addCorp succeeds; if it throws, they stay in the maps.
		if(Corps.death_loc.keySet().contains(p)){
			if(Corps.deathmsg){
				for(String msg : Corps.getDeathMsg(p, Corps.death_loc.get(p))){
					p.sendMessage(msg);
				}
			}
			Bukkit.getScheduler().scheduleSyncDelayedTask(Corps.getPlugin(), new Runnable(){

				public void run(){
					try{
						VersionHandlerManager.getNMSHandler().addCorp(p.getUniqueId(), Corps.death_loc.get(p), Corps.death_inv.get(p));
						Corps.death_loc.remove(p);
						Corps.death_inv.remove(p);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}, 20L);
		}
		/**
		 * This schedule is sending all the existing Corps to the respawned player.
		 */
		Bukkit.getScheduler().scheduleSyncDelayedTask(Corps.getPlugin(), new Runnable(){

			public void run(){
				VersionHandlerManager.getNMSHandler().sendAllCorps(p);
			}

		}, 20L);
	}

	private Inventory createInventory(Inventory inv, Player p){
		// Makes 45 slots, five rows of nine; addItem merges and packs stacks, so the original slot
		// layout is not kept.
		Inventory newInv = Bukkit.createInventory(null, 9 * 5, Corps.invname.replace("<player>", p.getName()));
		for(ItemStack item : inv.getContents()){
			if(item != null) newInv.addItem(item);
		}
		return newInv;
	}
}
