/*
 * Stores dead players' bodies in the bodies settings file and rebuilds them at startup. setup
 * walks every key under bodies and reads its owner UUID, its location (through getLocation) and
 * its inventory (through getInventory). It then hands these to the version-specific handler to
 * spawn. saveLocation and saveInventory write the same keys those readers expect. The singleton's
 * nxname counter is shared by setup and getNextName, so names handed out later continue after the
 * number of bodies loaded.
 */
package corps.officiallucki2g.dk;

import corps.officiallucki2g.dk.NMS.VersionHandlerManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CorpManager
{
	public static CorpManager instance = new CorpManager();

	public static CorpManager getInstance()
	{
		return instance;
	}

	/**
	 * Advanced once for each body loaded in setup and once for each getNextName call. After setup
	 * loads three bodies, the next getNextName returns "3".
	 */
	private int nxname = 0;

	public void setup() throws Exception
	{
		// With no bodies section, nothing is spawned and the counter stays at zero.
		if (!SettingsManager.getBodies().contains("bodies"))
		{
			return;
		}
		for (final String name : ((ConfigurationSection) SettingsManager.getBodies().get("bodies")).getKeys(false))
		{
			final UUID player = UUID
					.fromString((String) SettingsManager.getBodies().get("bodies." + name + ".uuid"));
			// Makes sure a location section exists at this path before it is read on the next
			// line. The lookup is repeated there, not taken from this argument, because the
			// section may have just been created.
			testSection(SettingsManager.getBodies(),
					(ConfigurationSection) SettingsManager.getBodies().get("bodies." + name + ".location"),
					"bodies." + name + ".location");
			final Location loc = this.getLocation(
					(ConfigurationSection) SettingsManager.getBodies().get("bodies." + name + ".location"));
			final Inventory inv = this.getInventory(
					(ConfigurationSection) SettingsManager.getBodies().get("bodies." + name + ".inventory"));
			VersionHandlerManager.getNMSHandler().spawn(name, player, loc, inv);
			this.nxname++;
		}

	}

	/**
	 * Asks the manager to create a section at path only when the given section is null; an
	 * existing section is left untouched.
	 */
	public void testSection(final SettingsManager manager, final ConfigurationSection section, final String path)
	{
		if (section == null)
		{
			manager.createSection(path);
		}
	}

	/**
	 * Reads the six keys saveLocation writes. Yaw and pitch come back as doubles and are narrowed
	 * to float.
	 */
	public Location getLocation(final ConfigurationSection section)
	{
		final Location loc = new Location(Bukkit.getWorld(section.getString("world")), section.getDouble("x"),
				section.getDouble("y"), section.getDouble("z"), (float) section.getDouble("yaw"),
				(float) section.getDouble("pitch"));
		return loc;
	}

	public void saveLocation(final Location loc, final ConfigurationSection section)
	{
		section.set("world", loc.getWorld().getName());
		section.set("x", loc.getX());
		section.set("y", loc.getY());
		section.set("z", loc.getZ());
		section.set("yaw", loc.getYaw());
		section.set("pitch", loc.getPitch());
	}

	/**
	 * Rebuilds an inventory from the layout saveInventory writes: size, playername for the title,
	 * and a content section keyed by slot number. A missing content section gives an empty
	 * inventory of that size.
	 */
	public Inventory getInventory(final ConfigurationSection section)
	{
		final int size = section.getInt("size");
		final Inventory inv = Bukkit.createInventory(null, size,
				Corps.invname.replace("<player>", section.getString("playername")));
		if (!section.contains("content"))
		{
			return inv;
		}
		for (final String content : section.getConfigurationSection("content").getKeys(false))
		{
			// The material is stored as "typeId:data", for example "5:2". The first part picks the
			// material by its numeric id.
			final String[] matI = section.getString("content." + content + ".material").split(":");

			// Durability and amount are overwritten just below from their own keys.
			final ItemStack is = new ItemStack(Material.getMaterial(Integer.parseInt(matI[0])),
					(short) Integer.parseInt(matI[1]));
			is.setDurability(Short.parseShort(section.getInt("content." + content + ".durability") + ""));
			is.setAmount(section.getInt("content." + content + ".amount"));
			final ItemMeta im = is.getItemMeta();
			if (section.contains("content." + content + ".enchantments"))
			{
				for (final String enchantment : section
						.getConfigurationSection("content." + content + ".enchantments").getKeys(false))
				{
					// The true flag lets the stored power go above the enchantment's normal
					// maximum level.
					im.addEnchant(
							Enchantment.getByName(section.getString(
									"content." + content + ".enchantments." + enchantment + ".name")),
							section.getInt("content." + content + ".enchantments." + enchantment + ".power"),
							true);
				}
			}
			is.setItemMeta(im);

			// Each key under content is parsed as the slot index where the item is placed.
			inv.setItem(Integer.parseInt(content), is);
		}

		return inv;
	}

	/**
	 * Writes the inventory size, the owner's name and every non-null stack under content, then
	 * saves the bodies file.
	 */
	public void saveInventory(final Inventory inv, final ConfigurationSection section, final UUID id)
	{
		// slot advances only for non-null stacks, so items are stored compactly. For example,
		// stacks in slots 3 and 7 are written as content.0 and content.1, and getInventory puts
		// them back into slots 0 and 1.
		int slot = 0;
		// enchantnum is not reset for each item, so if the first item has two enchantments, the
		// next item's enchantments are numbered from 2. getInventory only iterates the keys, so
		// the numbering does not matter when reading.
		int enchantnum = 0;
		section.set("size", inv.getSize());
		final SettingsManager manager = SettingsManager.getBodies();
		section.set("playername", Bukkit.getOfflinePlayer(id).getName());
		for (final ItemStack is : inv.getContents())
		{
			if (is != null)
			{
				this.testSection(manager,
						section.getConfigurationSection("content." + slot + ".material"),
						section.getCurrentPath() + ".content." + slot + ".material");
				this.testSection(manager,
						section.getConfigurationSection("content." + slot + ".amount"),
						section.getCurrentPath() + ".content." + slot + ".amount");
				this.testSection(manager,
						section.getConfigurationSection("content." + slot + ".durability"),
						section.getCurrentPath() + ".content." + slot + ".durability");
				section.set("content." + slot + ".material",
						String.valueOf(is.getTypeId()) + ":" + is.getData().getData());
				section.set("content." + slot + ".durability", is.getDurability());
				section.set("content." + slot + ".amount", is.getAmount());
				System.out.println(is.getTypeId() + ":" + is.getData().getData());
				for (final Enchantment enchantment : is.getItemMeta().getEnchants().keySet())
				{
					this.testSection(manager,
							section.getConfigurationSection(
									"content." + slot + ".enchantments." + enchantnum + ".name"),
							section.getCurrentPath() + ".content." + slot + ".enchantments." + enchantnum
									+ ".name");
					this.testSection(manager,
							section.getConfigurationSection(
									"content." + slot + ".enchantments." + enchantnum + ".power"),
							section.getCurrentPath() + ".content." + slot + ".enchantments." + enchantnum
									+ ".power");
					// Upper-cased to match the names Enchantment.getByName looks up in
					// getInventory.
					section.set("content." + slot + ".enchantments." + enchantnum + ".name",
							enchantment.getName().toUpperCase());
					section.set("content." + slot + ".enchantments." + enchantnum + ".power",
							is.getItemMeta().getEnchants().get(enchantment));
					enchantnum++;
				}
				slot++;
			}
		}

		manager.save();
	}

	/**
	 * Returns the current counter as a string and then advances it, so successive calls yield
	 * successive numbers.
	 */
	public String getNextName()
	{
		final String name = String.valueOf(this.nxname);
		this.nxname++;
		return name;
	}
}
