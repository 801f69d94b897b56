// Stand-in for the Minecraft server: the type of a data watcher value, not the real server.
package net.minecraft.server.common;

public final class DataWatcherSerializer<T> {
}
