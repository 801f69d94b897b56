// Stand-in for the Minecraft server: the Bukkit API's Inventory, not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Inventory {
	private final ItemStack[] contents;
	private final String title;

	public Inventory(int size, String title) {
		contents = new ItemStack[size];
		this.title = title;
	}

	/** The title. */
	public String getName() {
		return title;
	}

	public int getSize() {
		return contents.length;
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public void setItem(int slot, ItemStack item) {
		contents[slot] = item;
	}

	/** Puts each stack into the first empty slot; returns the stacks that found none, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int slot = 0;
			while (slot < contents.length && contents[slot] != null)
				slot++;
			if (slot < contents.length)
				contents[slot] = items[i];
			else
				left.put(i, items[i]);
		}
		return left;
	}

	public void clear() {
		java.util.Arrays.fill(contents, null);
	}

	@Override
	public String toString() {
		List<ItemStack> items = new ArrayList<>();
		for (ItemStack item : contents)
			if (item != null)
				items.add(item);
		return "\"" + title + "\" " + items;
	}
}
