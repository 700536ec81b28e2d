/*
 * Drives /warp and /go through console lines and checks both what Alex is told and Alex's YAML
 * file under users/. A warp is kept under Alex.Warps.<lower-cased name> as X, Y, Z, World and a
 * Direction vector, with Alex.WarpNumber counting the warps. Set, delete, list and warping all
 * read that same file. The wait when players are nearby is checked by moving Alex and letting time
 * pass with wait lines.
 */
package me.Obrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * /warp and /go alike, through the stand-in server: Alex joins and stands at -10.7 64.5 3.3, facing
 * yaw 90 and pitch 30, with the kwarps.N permissions given.
 */
class WarpTest
{
	/**
	 * The place and facing that alex() gives, so a warp set right after alex() must teleport to
	 * exactly this.
	 */
	private static final String TELEPORTED_HOME = "Alex teleported to world -10.7 64.5 3.3 facing 90.0 30.0";

	@TempDir
	Path folder;

	private StandIn alex(String... permissions) throws Exception
	{
		StandIn server = new StandIn(folder);
		// The move fixes the position and the yaw and pitch that every warp in these tests is set
		// from.
		server.type("join Alex", "move Alex -10.7 64.5 3.3 90 30");
		// Each permission is typed as its own line, in the given order.
		for (String permission : permissions)
			server.type("perm Alex " + permission);
		return server;
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void setStoresTheWarpUnderThePlayersName(String command) throws Exception
	{
		StandIn server = alex("kwarps.1");
		// Typed as Home but stored and reported as home, so names are lower-cased.
		assertTrue(server.type("cmd Alex /" + command + " set Home").contains("Alex gets: §7You have set the warp 'home'."));
		YamlConfiguration file = server.userFile("Alex");
		assertEquals(-10.7, file.getDouble("Alex.Warps.home.X"));
		assertEquals(64.5, file.getDouble("Alex.Warps.home.Y"));
		assertEquals(3.3, file.getDouble("Alex.Warps.home.Z"));
		assertEquals("world", file.getString("Alex.Warps.home.World"));
		Vector direction = file.getVector("Alex.Warps.home.Direction");
		// Yaw 90 and pitch 30 give horizontal cos 30 = √3/2, x = -√3/2 · sin 90 = -√3/2, y = -sin
		// 30 = -0.5, and z = √3/2 · cos 90 = 0.
		assertEquals(-Math.sqrt(3) / 2, direction.getX(), 1e-9);
		assertEquals(-0.5, direction.getY(), 1e-9);
		assertEquals(0, direction.getZ(), 1e-9);
		// The count goes up by one for each warp set.
		assertEquals(1, file.getInt("Alex.WarpNumber"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void warpTakesThePlayerToTheStoredPlaceAndFacing(String command) throws Exception
	{
		StandIn server = alex("kwarps.1");
		// Alex is moved to another place and world first, so the expected teleport proves that the
		// stored world, position and facing are used.
		server.type("cmd Alex /" + command + " set home", "move Alex 200 70 200 0 0 nether");
		assertEquals(List.of("Alex gets: §7You have warped to 'home'.", TELEPORTED_HOME), server.type("cmd Alex /" + command + " home").subList(0, 2));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void listShowsTheWarpsAgainstTheHighestNumericLimitAfterRejoinAndRestart(String command) throws Exception
	{
		// kwarps.* is not a number, so the limit comes from the highest numbered node, 3, and the
		// list header reads 2/3.
		StandIn server = alex("kwarps.1", "kwarps.*", "kwarps.3");
		// Leaving, rejoining and restarting check that both warps are read back from the user
		// file.
		server.type("cmd Alex /" + command + " set home", "cmd Alex /" + command + " set mine", "leave Alex", "join Alex");
		server.restart();
		// The restart loses the typed permissions, so they are granted again.
		server.type("join Alex", "perm Alex kwarps.*", "perm Alex kwarps.3");
		assertEquals(List.of("Alex gets: §7***Warp List (2/3)***", "Alex gets: §7[home, mine]"), server.type("cmd Alex /" + command + " list"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void deleteRemovesTheWarpAndCountsOneLess(String command) throws Exception
	{
		StandIn server = alex("kwarps.2");
		server.type("cmd Alex /" + command + " set home", "cmd Alex /" + command + " set mine");
		// HOME finds home regardless of case; WarpNumber drops from 2 to 1.
		assertTrue(server.type("cmd Alex /" + command + " delete HOME").contains("Alex gets: §7You have deleted 'home'."));
		YamlConfiguration file = server.userFile("Alex");
		assertFalse(file.contains("Alex.Warps.home"));
		assertTrue(file.contains("Alex.Warps.mine"));
		assertEquals(1, file.getInt("Alex.WarpNumber"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void setRefusesTheNameListAnExistingNameAndAWarpOverTheLimit(String command) throws Exception
	{
		StandIn server = alex("kwarps.2");
		// Only the absence of the success line is checked, so any refusal text passes.
		assertFalse(server.type("cmd Alex /" + command + " set List").contains("Alex gets: §7You have set the warp 'list'."));
		server.type("cmd Alex /" + command + " set home");
		assertTrue(server.type("cmd Alex /" + command + " set HOME").contains("Alex gets: §cYou already have a warp with this name!"));
		server.type("cmd Alex /" + command + " set mine");
		// With kwarps.2 and two warps already set, a third is refused.
		assertTrue(server.type("cmd Alex /" + command + " set third").contains("Alex gets: §cYou have too many warps set!"));
		YamlConfiguration file = server.userFile("Alex");
		// The keys keep the order they were set in, and neither list nor third was stored.
		assertEquals("[home, mine]", file.getConfigurationSection("Alex.Warps").getKeys(false).toString());
		assertEquals(2, file.getInt("Alex.WarpNumber"));
	}

	@Test
	void unknownWarpSendsNotFoundForWarpAndTheUsageForGo() throws Exception
	{
		StandIn server = alex("kwarps.1");
		assertEquals(List.of("Alex gets: §cWarp not found!"), server.type("cmd Alex /warp nowhere"));
		// The same unknown name gives a different answer for /go: its usage line instead of not
		// found.
		assertEquals(List.of("Alex gets: /go [set|delete] <name>, /go list, /go <name>"), server.type("cmd Alex /go nowhere"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void withAPlayerNearbyTheWarpWaitsAndTurningTheHeadKeepsIt(String command) throws Exception
	{
		StandIn server = alex("kwarps.1");
		// The test expects Bob to count as nearby, so warping waits the configured 10 seconds.
		server.type("cmd Alex /" + command + " set home", "join Bob", "move Alex 3 64 3 0 0");
		assertEquals(List.of("Alex gets: §7There are players nearby! You will be warped in 10 seconds!"), server.type("cmd Alex /" + command + " home"));
		// 3.5 and 3.5 floor to the same block 3 64 3, so turning and stepping inside it keeps the
		// wait going; after 9.9 seconds nothing has happened yet.
		assertEquals(List.of(), server.type("move Alex 3.5 64 3.5 45 10", "wait 9.9"));
		// A further 0.1 second reaches 10, and the warp goes ahead with the usual message and
		// teleport.
		assertEquals(List.of("Alex gets: §7You have warped to 'home'.", TELEPORTED_HOME), server.type("wait 0.1"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void movingToAnotherBlockCancelsTheWait(String command) throws Exception
	{
		StandIn server = alex("kwarps.1");
		server.type("cmd Alex /" + command + " set home", "join Bob", "move Alex 3 64 3 0 0", "cmd Alex /" + command + " home");
		// x going from 3 to 4 enters a new block, so the wait is cancelled at once.
		assertEquals(List.of("Alex gets: §7Teleportation has been cancelled!"), server.type("move Alex 4 64 3 0 0"));
		// Nothing fires once the full 10 seconds have passed, so the cancelled warp is really
		// dropped.
		assertEquals(List.of(), server.type("wait 10"));
	}
}
