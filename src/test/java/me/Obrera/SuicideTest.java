/*
 * Checks /kill and /suicide: from a player, each sets the player's health to 0 and then sends a
 * message; from the console, only the command's usage is printed.
 */
package me.Obrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SuicideTest
{
	@TempDir
	Path folder;

	@ParameterizedTest
	@ValueSource(strings = { "kill", "suicide" })
	void theCommandKillsThePlayerAndTheConsoleGetsTheUsage(String command) throws Exception
	{
		StandIn server = new StandIn(folder);
		server.type("join Alex");
		List<String> lines = server.type("cmd Alex /" + command);
		// The health line comes before the message, so the health is set first.
		assertEquals(List.of("Alex health: 0.0", "Alex gets: §7You have commited suicide!"), lines);
		assertTrue(server.type("where Alex").get(0).endsWith("health 0.0"));
		// A console sender is not a player, so the only line printed is the usage.
		assertEquals(List.of("Console gets: /" + command), server.type("console /" + command));
	}
}
