// Stand-in for the Bukkit API's file configuration: a section that is written to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection
{
	private final Options options = new Options();

	/**
	 * Nothing here sets defaults, so copying them in changes no value.
	 */
	public static class Options
	{
		public Options copyDefaults(boolean value)
		{
			return this;
		}
	}

	public Options options()
	{
		return options;
	}

	public abstract String saveToString();

	/**
	 * Writes the file, making its missing parent folders first.
	 */
	public void save(File file) throws IOException
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			Files.createDirectories(parent.toPath());
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}
}
