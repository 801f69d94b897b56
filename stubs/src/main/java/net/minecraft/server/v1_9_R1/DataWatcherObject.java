// Stand-in for the Minecraft server: v1_9_R1's DataWatcherObject, not the real server.
package net.minecraft.server.v1_9_R1;

import net.minecraft.server.common.DataWatcherSerializer;

public class DataWatcherObject<T> extends net.minecraft.server.common.DataWatcherObject<T> {
	public DataWatcherObject(int index, DataWatcherSerializer<T> serializer) {
		super(index, serializer);
	}
}
