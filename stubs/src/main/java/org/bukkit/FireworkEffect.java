// Stand-in for the Minecraft server: the Bukkit API's FireworkEffect and its builder, not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
	public enum Type {
		BALL, BALL_LARGE, STAR, BURST, CREEPER;
	}

	private final boolean flicker, trail;
	private final List<Color> colors, fades;
	private final Type type;

	private FireworkEffect(Builder builder) {
		flicker = builder.flicker;
		trail = builder.trail;
		colors = builder.colors;
		fades = builder.fades;
		type = builder.type;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return type + " colors " + colors + " fade " + fades + (flicker ? " flicker" : "") + (trail ? " trail" : "");
	}

	public static final class Builder {
		private boolean flicker, trail;
		private final List<Color> colors = new ArrayList<>(), fades = new ArrayList<>();
		private Type type = Type.BALL;

		public Builder flicker(boolean on) {
			flicker = on;
			return this;
		}

		public Builder trail(boolean on) {
			trail = on;
			return this;
		}

		public Builder withColor(Color color) {
			colors.add(color);
			return this;
		}

		public Builder withFade(Color color) {
			fades.add(color);
			return this;
		}

		public Builder with(Type shape) {
			type = shape;
			return this;
		}

		public FireworkEffect build() {
			// Builds without checking for colors and shares the builder's lists, unlike Bukkit,
			// which throws on no color and copies them.
			return new FireworkEffect(this);
		}
	}
}
