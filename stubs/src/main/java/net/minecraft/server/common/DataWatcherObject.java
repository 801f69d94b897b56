// Stand-in for the Minecraft server: what the 1.9 and 1.10 DataWatcherObject share, not the real server.
package net.minecraft.server.common;

public class DataWatcherObject<T> {
	private final int index;

	public DataWatcherObject(int index, DataWatcherSerializer<T> serializer) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
