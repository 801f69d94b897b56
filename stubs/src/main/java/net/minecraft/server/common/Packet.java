// Stand-in for the Minecraft server: what the versions' packets share, not the real server. A packet
// prints as its class and the fields it declares.
package net.minecraft.server.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public abstract class Packet {
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(getClass().getSimpleName()).append(" {");
		for (Class<?> type = getClass(); type != Packet.class; type = type.getSuperclass())
			for (Field field : type.getDeclaredFields())
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic())
					try {
						field.setAccessible(true);
						Object value = field.get(this);
						text.append(' ').append(field.getName()).append('=')
								.append(value instanceof int[] ? Arrays.toString((int[]) value) : value);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
		return text.append(" }").toString();
	}
}
