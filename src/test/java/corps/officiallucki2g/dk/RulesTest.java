/*
 * Pins down the small rules that the jobs rest on: centring of the death message, countdown
 * formatting, the emptiness check, the countdown of an emptied corpse, and how a bad config value
 * stops enabling. Some tests call Corps' static helpers directly; the rest go through a started
 * server.
 */
package corps.officiallucki2g.dk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules and error paths that the jobs rest on. */
class RulesTest extends ServerTest
{
	@Test
	void theDeathMessageIsCenteredInTheHeadersWidth() throws Exception
	{
		this.start("v1_10_R1", "d_msg_loc: false");
		this.die("Steve", 10, 0);
		// "[Cadavers] " makes a 35-character header, so the width is 33: "R.I.P" gets 14 times 1.6
		// spaces, and the footer 31 dashes.
		assertEquals(Arrays.asList("+ --------- [Cadavers]  --------- +", spaces(22) + "R.I.P", spaces(19) + "   Steve", "", "",
				"  Your loot can be found at your", spaces(13) + "  death location!", "+ " + dashes(31) + " +"),
				this.log("Message to Steve: ").stream().map(line -> line.substring(18)).collect(Collectors.toList()));
		// A text at least as wide as the width comes back unchanged: 10 characters in a width of
		// 9.
		assertEquals("0123456789", Corps.center("0123456789", 9), "wider text gets no padding");
		// Colour codes don't count toward the width. R.I.P! is 6 characters in 27, leaving 21;
		// half of that rounds down to 10, and 10 times 1.6 gives 16 spaces.
		assertEquals(spaces(16) + "R.I.P!", Corps.center(ChatColor.BOLD + "R.I.P!", 27).replace(ChatColor.BOLD.toString(), ""),
				"an odd difference rounds down");
	}

	private static String spaces(final int count)
	{
		return new String(new char[count]).replace('\0', ' ');
	}

	private static String dashes(final int count)
	{
		return new String(new char[count]).replace('\0', '-');
	}

	@Test
	void translateSecondsKeepsEveryMinuteDigit() throws Exception
	{
		// 6001 seconds less the first second is 6000, which is 100 minutes, so minutes keep all
		// three digits.
		this.start("v1_10_R1", "time: 6001");
		this.die("Steve", 10, 0, new ItemStack(Material.BREAD, 1));
		this.tick(1);
		assertEquals("100:00", this.countdown());
	}

	@Test
	void getContentSizeOnlyTellsEmptyFromNot()
	{
		final Inventory inventory = new Inventory(9, "test");
		inventory.setItem(0, new ItemStack(Material.AIR, 1));
		// An AIR stack counts as empty.
		assertEquals(0, Corps.getContentSize(inventory));
		inventory.setItem(4, new ItemStack(Material.BREAD, 1));
		inventory.setItem(5, new ItemStack(Material.DIAMOND, 1));
		// Two real items still give 1, so the result only tells empty from non-empty.
		assertEquals(1, Corps.getContentSize(inventory));
	}

	@Test
	void anEmptyCorpseCountsFromEmptyCdAndALowerCountdownIsNotRaised() throws Exception
	{
		this.start("v1_10_R1", "time: 5");
		// A corpse with no items counts down from 10 seconds even though time is 5.
		this.die("Steve", 10, 0);
		assertEquals("00:10", this.countdown());
		this.tick(20 * 11);
		final Player alex = this.die("Alex", 20, 0, new ItemStack(Material.BREAD, 1));
		this.server.click(alex, this.label("R.I.P"));
		this.server.take(alex);
		this.server.close(alex);
		this.tick(1);
		// Alex's 5-second countdown, emptied and closed after one second, reads 00:04 and is not
		// raised to 10.
		assertEquals("00:04", this.countdown());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "access: SOMETIMES|No enum constant corps.officiallucki2g.dk.Corps.AccessType.SOMETIMES",
			"{death_effects: {particles: {list: [SPARKLES]}}}|Unknown particle effect: SPARKLES",
			"{remove_effects: {fireworks: {fade: '0:300:0'}}}|Color parts must be 0 to 255: 0:300:0" })
	void aWrongConfigValueFailsEnablingWithItsName(final String config, final String message) throws Exception
	{
		// Each config is one YAML line. A bad access type, particle name or colour part stops
		// enabling with an IllegalArgumentException whose message names the value.
		this.start("v1_10_R1", config);
		assertEquals(1, this.log("Error occurred while enabling Cadavers: java.lang.IllegalArgumentException: " + message).size());
	}
}
