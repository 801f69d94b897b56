package corps.officiallucki2g.dk;

import org.bukkit.Effect;
import org.bukkit.Location;

/**
 * The particles that the config's effect lists may name, each shown through the server's particle
 * effect of the same kind.
 */
public enum ParticleEffect
{
	EXPLOSION_LARGE(Effect.EXPLOSION_LARGE), SMOKE_LARGE(Effect.LARGE_SMOKE), FLAME(Effect.FLAME), CLOUD(Effect.CLOUD),
	HEART(Effect.HEART), PORTAL(Effect.PORTAL), VILLAGER_HAPPY(Effect.HAPPY_VILLAGER);

	private final Effect effect;

	private ParticleEffect(final Effect effect)
	{
		this.effect = effect;
	}

	/**
	 * Finds a particle by name in any case; an unknown name throws, which aborts enabling.
	 */
	public static ParticleEffect fromName(final String name)
	{
		for (final ParticleEffect particle : ParticleEffect.values())
		{
			if (particle.name().equalsIgnoreCase(name))
				return particle;
		}
		throw new IllegalArgumentException("Unknown particle effect: " + name);
	}

	/**
	 * Shows amount particles, spread by the offsets, to the players within range blocks of center.
	 */
	public void display(final float offsetX, final float offsetY, final float offsetZ, final float speed,
			final int amount, final Location center, final double range)
	{
		center.getWorld().spigot().playEffect(center, this.effect, 0, 0, offsetX, offsetY, offsetZ, speed, amount,
				(int) range);
	}
}
