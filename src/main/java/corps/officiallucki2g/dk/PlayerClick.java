/*
 * Handles right-clicks on body armor stands and the closing of body inventories. A click on an
 * armor stand whose name contains "r.i.p" opens the matching body's inventory if Corps.canAccess
 * allows it; otherwise the player is told why not. Closing a body's inventory while it is empty
 * can shorten that body's countdown.
 */
package corps.officiallucki2g.dk;

import corps.officiallucki2g.dk.NMS.INMSHandler;
import corps.officiallucki2g.dk.NMS.VersionHandlerManager;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.Inventory;

public class PlayerClick implements Listener
{
	@EventHandler
	public void on(final PlayerInteractAtEntityEvent e)
	{
		final Player p = e.getPlayer();
		final Entity ent = e.getRightClicked();
		if (!(ent instanceof ArmorStand))
			return;
		final ArmorStand as = (ArmorStand) ent;
		if (as.getCustomName() == null)
			return;
		// The match ignores case, so only stands named like bodies are handled.
		if (!as.getCustomName().toLowerCase().contains("r.i.p"))
			return;
		final INMSHandler.Corp corp = VersionHandlerManager.getNMSHandler().getCorp(as.getLocation());
		if (corp == null)
			return;
		if (!Corps.canAccess(p, corp))
		{
			p.sendMessage(Corps.mainPrefix + "You can't access the cadaver! " + Corps.getAccessReason(corp));
			return;
		}
		p.openInventory(corp.getInventory());
	}

	@EventHandler
	public void on(final InventoryCloseEvent e)
	{
		final Inventory inv = e.getInventory();
		final INMSHandler.Corp corp = VersionHandlerManager.getNMSHandler().getCorp(inv.getName());
		if (corp == null)
			return;
		// This can only lower the counter. When it is already below empty_cd, or the inventory
		// still holds items, nothing changes. With empty_cd 10 and a counter of 120, closing an
		// empty body sets the counter to 10.
		if (Corps.emptyinv_cd)
			if (corp.getCounter() >= Corps.empty_cd)
			{
				final int realcontentsize = Corps.getContentSize(inv);
				if (realcontentsize == 0)
				{
					corp.setCounter(Corps.empty_cd);
				}
				return;
			}

	}
}
