/*
 * Builds a server in a temporary folder, with the compiled classes packed into plugins/Warps.jar,
 * and captures all of its printed output in memory. Tests drive it with console lines through
 * type, which returns only the lines printed since the previous call. The file and yaml helpers
 * read what the plug-in wrote under plugins/Warps.
 */
package me.Obrera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

/**
 * The stand-in server in a folder of its own, with the plug-in, jarred from target/classes, in
 * plugins/, and everything it prints kept for the test.
 */
class StandIn
{
	private final Path folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;
	/**
	 * The length of output already handed back by type; each call returns only what comes after
	 * it.
	 */
	private int read;

	StandIn(Path folder) throws Exception
	{
		this.folder = folder;
		Path classes = Paths.get("target", "classes");
		Files.createDirectories(folder.resolve("plugins"));
		// The stream from Files.walk is in the try as well, so its directory handles are closed
		// once the jar is written.
		try (OutputStream file = Files.newOutputStream(folder.resolve("plugins/Warps.jar"));
				JarOutputStream jar = new JarOutputStream(file);
				Stream<Path> paths = Files.walk(classes))
		{
			for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator)
			{
				// Jar entry names always use '/', so a Windows path such as me\Obrera\X.class
				// becomes me/Obrera/X.class.
				jar.putNextEntry(new JarEntry(classes.relativize(path).toString().replace(File.separatorChar, '/')));
				Files.copy(path, jar);
			}
		}
		start();
	}

	private void start() throws Exception
	{
		// Autoflush is on so that every println reaches the buffer before type reads it.
		server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
		server.start();
		// Calling type with no lines marks the start-up output as read, so a test's first type
		// call sees only its own lines.
		type();
	}

	void restart() throws Exception
	{
		server.stop();
		// The output buffer and read are kept, so lines printed before the restart are not
		// returned again.
		start();
	}

	/**
	 * Types the console lines and gives the lines printed meanwhile.
	 */
	List<String> type(String... lines)
	{
		for (String line : lines)
			server.handle(line);
		String all = output.toString(StandardCharsets.UTF_8);
		String fresh = all.substring(read);
		read = all.length();
		// split drops trailing empty strings, so "a\nb\n" gives [a, b]; an empty string would give
		// [""], which is why it is checked first.
		return fresh.isEmpty() ? List.of() : Arrays.asList(fresh.split("\\R"));
	}

	File file(String path)
	{
		return folder.resolve("plugins/Warps").resolve(path).toFile();
	}

	YamlConfiguration yaml(String path)
	{
		return YamlConfiguration.loadConfiguration(file(path));
	}

	YamlConfiguration userFile(String name)
	{
		// The file is named after the name-based UUID of the player name, so this finds Alex's
		// file only when the joined player carries that same id.
		return yaml("users/" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)) + ".yml");
	}
}
