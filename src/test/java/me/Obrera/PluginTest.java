/*
 * Checks the plug-in's start-up and the bare /warp and /go commands by typing console lines into a
 * fresh server and reading back what gets printed and written. The first test checks that
 * config.yml holds its defaults and that the users folder exists. It then checks that an edited
 * config.yml survives a restart and is the one that gets used.
 */
package me.Obrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PluginTest
{
	/**
	 * JUnit gives each test its own empty folder, so config.yml and users/ always start from
	 * nothing.
	 */
	@TempDir
	Path folder;

	@Test
	void enablingWritesDefaultsAndUsersAndKeepsEditsOverRestart() throws Exception
	{
		StandIn server = new StandIn(folder);
		YamlConfiguration config = server.yaml("config.yml");
		assertEquals("&cInvalid /warp usage", config.getString("Messages.Invalid"));
		assertEquals("&7There are players nearby! You will be warped in {time} seconds!", config.getString("Messages.WaitMessage"));
		assertTrue(config.getBoolean("Wait-If-Players-Nearby"));
		assertEquals(10, config.getInt("Wait-Length-In-Seconds"));
		assertEquals(15, config.getInt("Wait-Player-Radius"));
		// users is the folder where per-player warp files go, so it must already exist after
		// enabling, before any player has set a warp.
		assertTrue(server.file("users").isDirectory());

		config.set("Messages.Invalid", "&cEdited");
		config.save(server.file("config.yml"));
		// The restart starts a new server on the same folder, so the saved edit must not be
		// overwritten by the default copy.
		server.restart();
		assertEquals("&cEdited", server.yaml("config.yml").getString("Messages.Invalid"));
		server.type("join Alex");
		// The edited text comes back with & turned into §, which shows the message is read from
		// the file at use time rather than kept from the defaults.
		assertEquals("Alex gets: §cEdited", server.type("cmd Alex /warp").get(0));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void noArgumentsSendsTheFiveHelpLines(String command) throws Exception
	{
		StandIn server = new StandIn(folder);
		server.type("join Alex");
		List<String> lines = server.type("cmd Alex /" + command);
		// For /go the test expects the invalid line to name /go, not the /warp wording the config
		// holds by default.
		String invalid = command.equals("warp") ? "§cInvalid /warp usage" : "§cInvalid /go usage";
		// Only the first five lines are compared, so anything printed after the help lines does
		// not fail the test.
		assertEquals(List.of("Alex gets: " + invalid,
				"Alex gets: §7/" + command + " set [warpName] - Set a warp",
				"Alex gets: §7/" + command + " delete [warpName] - Delete a warp",
				"Alex gets: §7/" + command + " [warpName] - Warp",
				"Alex gets: §7/" + command + " list - List your warps"), lines.subList(0, 5));
	}

	@ParameterizedTest
	@ValueSource(strings = { "warp", "go" })
	void listWithoutWarpPermissionIsRefused(String command) throws Exception
	{
		StandIn server = new StandIn(folder);
		server.type("join Alex");
		// Alex has been given no kwarps permission here, so list must answer with this single line
		// and nothing more.
		assertEquals(List.of("Alex gets: §cYou do not have permission to do this!"), server.type("cmd Alex /" + command + " list"));
	}
}
