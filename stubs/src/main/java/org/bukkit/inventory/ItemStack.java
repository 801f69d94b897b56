// Stand-in for the Minecraft server: the Bukkit API's ItemStack, not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack {
	private final Material type;
	private int amount;
	private short durability;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	/** The material with the data value that the durability holds. */
	public MaterialData getData() {
		return new MaterialData(type, (byte) durability);
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short value) {
		durability = value;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int value) {
		amount = value;
	}

	/** A copy: changes reach the stack through setItemMeta. */
	public ItemMeta getItemMeta() {
		return meta.clone();
	}

	public void setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta.clone();
	}

	@Override
	public String toString() {
		return type + " x" + amount + (durability == 0 ? "" : " damage " + durability)
				+ (meta.getEnchants().isEmpty() ? "" : " " + meta.getEnchants());
	}
}
