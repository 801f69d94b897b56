// Stand-in for the Minecraft server: what the 1.9 and 1.10 DataWatcher share, not the real server. It
// keeps the registered values by index.
package net.minecraft.server.common;

import java.util.Map;
import java.util.TreeMap;

public class DataWatcher {
	private final Map<Integer, Object> values = new TreeMap<>();

	public <T> void register(DataWatcherObject<T> key, T value) {
		values.put(key.getIndex(), value);
	}
}
