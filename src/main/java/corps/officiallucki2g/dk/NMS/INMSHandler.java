/*
 * Declares the version-specific contract the plugin calls for dead bodies: spawning, finding and
 * listing corpses, saving them and showing them to players. Each Corp gives access to its owner,
 * loot inventory and countdown, and can send or remove its fake body.
 */
package corps.officiallucki2g.dk.NMS;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public interface INMSHandler{
	public void spawn(String name, UUID uuid, Location location, Inventory inv) throws Exception;

	public void save();

	public Corp getCorp(Location location);

	public void addCorp(UUID id, Location death, Inventory input) throws Exception;

	public Corp getCorp(String name);

	public boolean hasCorp(Player p);

	public void sendAllCorps(Player p);

	public static interface Corp{
		public abstract UUID getUuid();

		public void sendBody(Player p);

		public void removeBody();

		public void playFakeBed() throws Exception;

		public void removeCorp();

		public int getCounter();

		public Inventory getInventory();

		public void setCounter(int count);
	}
}
