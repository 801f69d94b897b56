package corps.officiallucki2g.dk;

import corps.officiallucki2g.dk.NMS.VersionHandlerManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Draws every stored corpse for a player who joins, since corpses exist only as client-side
 * packets.
 */
public class PlayerJoin implements Listener{
	
	@EventHandler
	public void on(PlayerJoinEvent e){
		final Player p = e.getPlayer();
		/**
		 * This schedule is sending all the existing Corps to the new joined player.
		 */
		Bukkit.getScheduler().scheduleSyncDelayedTask(Corps.getPlugin(), new Runnable(){

			// Runs 20 ticks (one second) after the join and sends packets to this player only.
			public void run(){
				VersionHandlerManager.getNMSHandler().sendAllCorps(p);
			}

		}, 20L);
	}
}
