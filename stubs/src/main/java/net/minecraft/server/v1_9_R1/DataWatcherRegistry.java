// Stand-in for the Minecraft server: v1_9_R1's DataWatcherRegistry, not the real server.
package net.minecraft.server.v1_9_R1;

import net.minecraft.server.common.DataWatcherSerializer;

public class DataWatcherRegistry {
	public static final DataWatcherSerializer<Byte> a = new DataWatcherSerializer<>();
	public static final DataWatcherSerializer<Float> c = new DataWatcherSerializer<>();
}
