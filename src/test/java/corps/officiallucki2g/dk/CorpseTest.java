/*
 * Runs the plug-in through whole jobs on a started server. Each test starts a server of one
 * package version, lets players join, die and click labels, and advances the scheduler with tick.
 * It then checks the recorded log lines, the named entities and the countdown text. Parameterized
 * tests run once per version from versions(): the 1.8 packages move a body with a teleport, the
 * later ones with a relative move. A stop and a new start within one test reuse the same temporary
 * folder, so the plug-in's data folder survives the restart.
 */
package corps.officiallucki2g.dk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** One test a job of the plug-in. */
class CorpseTest extends ServerTest
{
	@ParameterizedTest
	@MethodSource("versions")
	void enablingTakesTheVersionsHandlerAndWritesTheConfig(final String version) throws Exception
	{
		// Reads the handler through the class loader that loaded the plug-in, so the static field
		// read is the one that the plug-in's enabling set.
		final Object plugin = this.start(version).getPluginManager().getPlugin("Cadavers");
		final Object handler = plugin.getClass().getClassLoader()
				.loadClass("corps.officiallucki2g.dk.NMS.VersionHandlerManager").getMethod("getNMSHandler").invoke(null);
		// A handler class is named spigot_ plus the package version, for example spigot_v1_10_R1,
		// which shows that init picked the class for this server's package.
		assertEquals("spigot_" + version, handler.getClass().getSimpleName());
		// No config lines were passed to start, so the written config must match the bundled
		// default exactly.
		assertEquals(new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath())),
				new String(Files.readAllBytes(this.folder.resolve("plugins/Cadavers/config.yml"))));
		final Player steve = this.server.join("Steve", 0, 64, 0);
		steve.getInventory().addItem(new ItemStack(Material.BREAD, 1));
		// kill returns the drops. An empty list means the death listener took the bread into a
		// corpse.
		assertTrue(this.server.kill(steve).isEmpty(), "the death listener is registered");
	}

	@Test
	void aServerWithNoHandlerFailsEnabling() throws Exception
	{
		// v1_11_R1 has a server class but no registered handler, so init throws and the server
		// logs exactly one enabling error.
		this.start("v1_11_R1");
		assertEquals(1, this.log("Error occurred while enabling Cadavers: java.lang.IllegalStateException: "
				+ "No handler for server version v1_11_R1").size());
	}

	@ParameterizedTest
	@MethodSource("versions")
	void aDeathMakesACorpseDrawnToTheOnlinePlayers(final String version) throws Exception
	{
		this.start(version);
		// Bob is in another world and is used at the end to show that nothing about this corpse
		// reaches him.
		this.server.join("Bob", this.server.getWorld("world_nether"), 10, 64, -3);
		this.server.join("Alex", 20, 64, 0);
		// The bed block is sent at floored x and z at height 0. Here 10.7 floors to 10 and -2.2
		// floors to -3, not -2, giving 10.0 0.0 -3.0.
		final Player steve = this.server.join("Steve", 10.7, 64.3, -2.2);
		steve.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD, 1), new ItemStack(Material.BREAD, 12));
		assertTrue(this.server.kill(steve).isEmpty());
		this.server.respawn(steve);
		// Exactly one chat line to Steve ends with R.I.P: the centred line of the death message.
		assertEquals(1, this.log("Message to Steve: ").stream().filter(line -> line.trim().endsWith("R.I.P")).count());
		// The corpse appears 20 ticks after the death. At tick 19 there is no label yet; at tick
		// 20 both labels exist and the countdown shows the default 05:00.
		this.tick(19);
		assertNull(this.label("R.I.P"));
		this.tick(1);
		assertNotNull(this.label("[Click to collect the loot]"));
		assertEquals("05:00", this.countdown());
		for (final String name : Arrays.asList("Alex", "Steve"))
		{
			// Each player in the corpse's world gets the bed block, then, as distinct packet
			// classes in first-seen order, a spawn, a bed and a move.
			assertFalse(this.log("Block change to " + name + ": BED_BLOCK:0 at world 10.0 0.0 -3.0").isEmpty());
			final List<String> packets = this.log("Packet to " + name + ": ").stream()
					.map(line -> line.replaceAll(".*: (\\w+) \\{.*", "$1")).distinct().collect(Collectors.toList());
			assertEquals(Arrays.asList("PacketPlayOutNamedEntitySpawn", "PacketPlayOutBed",
					version.startsWith("v1_8") ? "PacketPlayOutEntityTeleport" : "PacketPlayOutRelEntityMove"), packets);
		}
		// Every relative move carries the same fixed c of -1280 with no change in b or d.
		assertTrue(this.log("PacketPlayOutRelEntityMove").stream().allMatch(line -> line.contains(" b=0 c=-1280 d=0 ")));
		assertTrue(this.log("to Bob:").isEmpty(), "a corpse is drawn in its own world only");
		// Clicking the R.I.P label opens an inventory titled with the owner's name and holding the
		// items carried at death.
		this.server.click(steve, this.label("R.I.P"));
		assertEquals(1, this.log("Inventory opened for Steve: \"Steve's cadaver\" [DIAMOND_SWORD x1, BREAD x12]").size());
	}

	@Test
	void aSecondDeathWhileTheCorpseExistsKeepsTheDrops() throws Exception
	{
		this.start("v1_10_R1");
		// die returns 20 ticks after the respawn, so Steve's first corpse already exists here.
		final Player steve = this.die("Steve", 10, 0, new ItemStack(Material.BREAD, 1));
		steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 2));
		// The second death keeps its one drop, the diamonds, as an ordinary drop and tells Steve
		// why.
		assertEquals(1, this.server.kill(steve).size());
		assertEquals(1, this.log("Message to Steve: [Cadavers] You already have a dead body and can't have 2!").size());
	}

	@Test
	void aJoiningPlayerIsSentEveryCorpse() throws Exception
	{
		this.start("v1_10_R1");
		this.die("Steve", 10, 0);
		this.die("Alex", 20, 0);
		this.server.join("Bob", 0, 64, 0);
		// A joining player is sent the corpses 20 ticks after joining, not at once.
		this.tick(19);
		assertTrue(this.log("to Bob:").isEmpty());
		this.tick(1);
		// One spawn packet per corpse, and one bed block at each corpse's floored position.
		assertEquals(2, this.log("Packet to Bob: PacketPlayOutNamedEntitySpawn").size());
		assertEquals(1, this.log("Block change to Bob: BED_BLOCK:0 at world 10.0 0.0 0.0").size());
		assertEquals(1, this.log("Block change to Bob: BED_BLOCK:0 at world 20.0 0.0 0.0").size());
	}

	/** Starts a server with the config, where Steve's corpse holds bread and Alex is online. */
	private Player corpseWith(final String... config) throws Exception
	{
		// Alex joins before Steve dies, so Alex is online when the corpse is drawn.
		this.start("v1_10_R1", config);
		final Player alex = this.server.join("Alex", 20, 64, 0);
		this.die("Steve", 10, 0, new ItemStack(Material.BREAD, 1));
		return alex;
	}

	@Test
	void accessAll() throws Exception
	{
		final Player alex = this.corpseWith("access: ALL");
		// Clicking the countdown label opens nothing even under ALL.
		this.server.click(alex, this.label("[Click to collect the loot]"));
		assertTrue(this.log("Inventory opened").isEmpty(), "only the R.I.P label opens");
		this.server.click(alex, this.label("R.I.P"));
		assertEquals(1, this.log("Inventory opened for Alex").size());
	}

	@Test
	void accessPlayer() throws Exception
	{
		final Player alex = this.corpseWith("access: PLAYER");
		// Under PLAYER, a click by anyone but the owner only sends a refusal.
		this.server.click(alex, this.label("R.I.P"));
		assertEquals(1, this.log("Message to Alex: [Cadavers] You can't access the cadaver! "
				+ "Only the cadaver's player can access!").size());
		this.server.click(this.server.getPlayer("Steve"), this.label("R.I.P"));
		assertEquals(1, this.log("Inventory opened for Steve").size());
		assertTrue(this.log("Inventory opened for Alex").isEmpty());
	}

	@Test
	void accessTimed() throws Exception
	{
		final Player alex = this.corpseWith("access: TIMED", "accesstime: 60");
		// Under TIMED, the first click reports 60 seconds and a click 1200 ticks later reports 0.
		// Only the click 20 ticks after that opens, so a remaining time of 0 still refuses.
		this.server.click(alex, this.label("R.I.P"));
		this.tick(20 * 60);
		this.server.click(alex, this.label("R.I.P"));
		assertEquals(Arrays.asList("Message to Alex: [Cadavers] You can't access the cadaver! You can first access in: 60 seconds!",
				"Message to Alex: [Cadavers] You can't access the cadaver! You can first access in: 0 seconds!"),
				this.log("Message to Alex"));
		this.tick(20);
		this.server.click(alex, this.label("R.I.P"));
		assertEquals(1, this.log("Inventory opened for Alex").size());
	}

	@Test
	void accessPermission() throws Exception
	{
		final Player alex = this.corpseWith("access: PERMISSION", "accesspermission: corpse.open");
		// The refusal names the configured permission, and the same click succeeds once Alex holds
		// it.
		this.server.click(alex, this.label("R.I.P"));
		assertEquals(1, this.log("You can't access the cadaver! You're missing permission: corpse.open").size());
		alex.addPermission("corpse.open");
		this.server.click(alex, this.label("R.I.P"));
		assertEquals(1, this.log("Inventory opened for Alex").size());
	}

	@Test
	void closingTheEmptiedCorpseCutsTheCountdown() throws Exception
	{
		this.corpseWith();
		final Player steve = this.server.getPlayer("Steve");
		// Closing the corpse while it still holds bread leaves the countdown alone: 04:59 after
		// one tick.
		this.server.click(steve, this.label("R.I.P"));
		this.server.close(steve);
		this.tick(1);
		assertEquals("04:59", this.countdown());
		this.server.click(steve, this.label("R.I.P"));
		// Taking everything and closing cuts the time to 10 seconds, so 20 ticks later the
		// countdown reads 00:09.
		this.server.take(steve);
		this.server.close(steve);
		this.tick(20);
		assertEquals("00:09", this.countdown());
	}

	@ParameterizedTest
	@MethodSource("versions")
	void theCountdownRemovesTheCorpseAtZero(final String version) throws Exception
	{
		// Two seconds: a second comes off one tick after the corpse appears and then every 20
		// ticks. The countdown reads 00:01 after 1 tick and 00:00 after 21, and the corpse is
		// removed 20 ticks after reaching 00:00.
		this.start(version, "time: 2", "effects_dead: false");
		this.server.join("Alex", 20, 64, 0);
		this.die("Steve", 10, 0, new ItemStack(Material.BREAD, 1));
		// Bob joins the nether after the corpse exists and must see neither its drawing nor its
		// removal.
		this.server.join("Bob", this.server.getWorld("world_nether"), 10, 64, 0);
		assertEquals("00:02", this.countdown());
		this.tick(1);
		assertEquals("00:01", this.countdown());
		this.tick(20);
		assertEquals("00:00", this.countdown());
		this.tick(19);
		assertNotNull(this.label("R.I.P"));
		this.tick(1);
		assertTrue(this.labels("").isEmpty());
		for (final String name : Arrays.asList("Alex", "Steve"))
		{
			// On removal the bed block becomes bedrock, the body is destroyed, and clouds are
			// shown at the block centre, 10.5 64.0 0.5.
			assertEquals(1, this.log("Block change to " + name + ": BEDROCK:0 at world 10.0 0.0 0.0").size());
			assertEquals(1, this.log("Packet to " + name + ": PacketPlayOutEntityDestroy").size());
			assertEquals(1, this.log("Particle CLOUD x10 at world 10.5 64.0 0.5 (offset 1.0 1.0 1.0, speed 1.0) shown to "
					+ name).size());
		}
		// The removal firework is grey fading to white, and exactly one is logged.
		assertEquals(1, this.log("Firework detonated at world 10.5 64.0 0.5: "
				+ "[BALL_LARGE colors [128:128:128] fade [255:255:255] flicker trail] power 0").size());
		assertTrue(this.log("to Bob:").isEmpty(), "neither drawn nor removed in another world");
	}

	@Test
	void corpsesAreSavedOnDisableAndRestoredOnEnable() throws Exception
	{
		this.start("v1_10_R1");
		final ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1);
		final ItemMeta meta = sword.getItemMeta();
		// The enchantments check that item meta survives the save to disk and the restore.
		meta.addEnchant(Enchantment.DAMAGE_ALL, 5, true);
		meta.addEnchant(Enchantment.DURABILITY, 3, true);
		sword.setItemMeta(meta);
		this.die("Steve", 10, 0, sword, new ItemStack(Material.BREAD, 12));
		this.die("Alex", 20, 0, new ItemStack(Material.DIAMOND, 3));
		this.server.stop();

		final Server restarted = this.start("v1_10_R1");
		final Player steve = restarted.join("Steve", 0, 64, 0);
		final Player alex = restarted.join("Alex", 0, 64, 0);
		assertEquals(2, this.labels("R.I.P").size());
		// Alex's click on Steve's corpse, labels(0) at x 10, opens nothing with the default
		// config. Only the owners' two clicks appear in the log.
		restarted.click(alex, this.labels("R.I.P").get(0));
		restarted.click(steve, this.labels("R.I.P").get(0));
		restarted.click(alex, this.labels("R.I.P").get(1));
		assertEquals(Arrays.asList(
				"Inventory opened for Steve: \"Steve's cadaver\" [DIAMOND_SWORD x1 {DAMAGE_ALL=5, DURABILITY=3}, BREAD x12]",
				"Inventory opened for Alex: \"Alex's cadaver\" [DIAMOND x3]"), this.log("Inventory opened"));
		// Restored labels stand at height 63.0 above the death points at x 10 and 20.
		assertEquals("world 10.0 63.0 0.0", this.labels("R.I.P").get(0).getLocation().toString());
		assertEquals("world 20.0 63.0 0.0", this.labels("R.I.P").get(1).getLocation().toString());
	}

	@ParameterizedTest
	@MethodSource("versions")
	void aCorpseGoneBeforeTheStopIsNotRestored(final String version) throws Exception
	{
		this.start(version);
		this.die("Alex", 10, 0, new ItemStack(Material.BREAD, 12));
		this.server.stop();
		final Server restarted = this.start(version);
		final Player alex = restarted.join("Alex", 0, 64, 0);
		// Emptying and closing cuts the countdown to 10 seconds, so 220 ticks removes the corpse
		// well before the stop.
		restarted.click(alex, this.label("R.I.P"));
		restarted.take(alex);
		restarted.close(alex);
		this.tick(20 * 11);
		assertTrue(this.labels("").isEmpty());
		restarted.stop();

		this.start(version);
		// A corpse removed before the stop is not restored, and Alex's next death makes a new one
		// instead of being refused.
		assertTrue(this.labels("").isEmpty());
		final Player again = this.server.join("Alex", 0, 64, 0);
		again.getInventory().addItem(new ItemStack(Material.DIAMOND, 7));
		assertTrue(this.server.kill(again).isEmpty(), "the next death makes a corpse");
	}

	@Test
	void theConfiguredFireworksAndParticlesAreShown() throws Exception
	{
		// The two config lines form a dead_effects section with time 2, over the defaults.
		this.start("v1_10_R1", "dead_effects:", "  time: 2");
		this.server.join("Bob", 100, 64, 100);
		this.server.join("Alex", 20, 64, 0);
		this.die("Steve", 10, 0, new ItemStack(Material.BREAD, 1));
		assertEquals(1, this.log("Firework detonated at world 10.5 64.0 0.5: "
				+ "[BALL_LARGE colors [255:0:0] fade [0:0:0] flicker trail] power 0").size());
		// Particles appear under the server's effect names: SMOKE_LARGE maps to LARGE_SMOKE. Bob,
		// far away at 100, 100, is not in the shown-to list.
		for (final String particle : Arrays.asList("LARGE_SMOKE", "FLAME"))
			assertEquals(Arrays.asList("Alex", "Steve"), this.log("Particle " + particle + " x10 at world 10.5 64.0 0.5").stream()
					.map(line -> line.substring(line.lastIndexOf(' ') + 1)).collect(Collectors.toList()));
		// The second firework, yellow fading to orange with power 1, is not seen 40 ticks later
		// but is seen by 60.
		this.tick(40);
		assertTrue(this.log("colors [255:255:0]").isEmpty());
		this.tick(20);
		assertEquals(1, this.log("Firework detonated at world 10.5 64.0 0.5: "
				+ "[BALL_LARGE colors [255:255:0] fade [255:128:0] flicker trail] power 1").size());
	}
}
