// Stand-in for a Minecraft server: it loads the plug-in jars in plugins/, enables them and then
// takes one console line an action: players join, are granted permissions, move, type commands,
// wait and leave, and the console types commands. It does the host's part for the plug-ins and no
// more.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server
{
	private static final String LINES = "join NAME | perm NAME NODE | move NAME X Y Z YAW PITCH [WORLD] | cmd NAME /COMMAND [ARGS] | console /COMMAND [ARGS] | wait SECONDS | where NAME | leave NAME | stop";

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	/**
	 * A server whose plug-ins are in folder/plugins and whose console prints to out.
	 */
	public StandInServer(File folder, PrintStream out)
	{
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	/**
	 * Runs in the folder given as the only argument, or in the current one.
	 */
	public static void main(String[] args) throws Exception
	{
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."), out);
		server.start();
		out.println("Type a line: " + LINES);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && server.handle(line))
		{
		}
		server.stop();
	}

	/**
	 * Loads and enables each jar in plugins/, in the order of their names.
	 */
	public void start() throws Exception
	{
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null)
			jars = new File[0];
		Arrays.sort(jars);
		for (File jar : jars)
			load(jar);
	}

	private void load(File jar) throws Exception
	{
		Map<?, ?> description;
		try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getJarEntry("plugin.yml")))
		{
			description = new Yaml().load(in);
		}
		String name = String.valueOf(description.get("name"));
		Map<String, PluginCommand> declared = new HashMap<String, PluginCommand>();
		if (description.get("commands") instanceof Map)
		{
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) description.get("commands")).entrySet())
			{
				String label = String.valueOf(entry.getKey()).toLowerCase();
				Object usage = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("usage") : null;
				declared.put(label, new PluginCommand(label, usage == null ? null : usage.toString()));
			}
		}
		ClassLoader loader = new PluginClassLoader(jar, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(new File(folder, "plugins"), name), declared);
		commands.putAll(declared);
		plugins.add(plugin);
		plugin.onEnable();
		out.println("Enabled " + name + " " + description.get("version"));
	}

	/**
	 * Carries out one console line; false for stop.
	 */
	public boolean handle(String line)
	{
		String[] words = line.trim().split("\\s+");
		try
		{
			switch (words[0])
			{
			case "":
				break;
			case "join":
				join(words[1]);
				break;
			case "perm":
				player(words[1]).addPermission(words[2]);
				break;
			case "move":
				Player mover = player(words[1]);
				World world = words.length > 7 ? getWorld(words[7]) : mover.getWorld();
				Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6]));
				pluginManager.callEvent(new PlayerMoveEvent(mover, mover.getLocation(), to));
				mover.setLocation(to);
				break;
			case "cmd":
				command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "console":
				command(message -> out.println("Console gets: " + message), Arrays.copyOfRange(words, 1, words.length));
				break;
			case "wait":
				scheduler.advance(Math.round(Double.parseDouble(words[1]) * 20));
				break;
			case "where":
				Player player = player(words[1]);
				out.println(player.getName() + " is in " + player.getLocation() + ", health " + player.getHealth());
				break;
			case "leave":
				players.remove(player(words[1]).getName());
				out.println(words[1] + " left");
				break;
			case "stop":
				return false;
			default:
				out.println("Unknown line; the lines are: " + LINES);
			}
		} catch (RuntimeException e)
		{
			out.println("Error: " + e);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Disables the plug-ins, last enabled first.
	 */
	public void stop()
	{
		for (int i = plugins.size() - 1; i >= 0; i--)
			plugins.get(i).onDisable();
		out.println("Stopped");
	}

	/**
	 * The player joins in the world "world", with a UUID made from the name.
	 */
	private void join(String name)
	{
		UUID uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
		Player player = new Player(name, uniqueId, new Location(getWorld("world"), 0.5, 64, 0.5), out);
		players.put(name, player);
		out.println(name + " joined");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private Player player(String name)
	{
		Player player = players.get(name);
		if (player == null)
			throw new IllegalArgumentException(name + " is not online");
		return player;
	}

	/**
	 * Hands the typed command to the executor its plug-in set.
	 */
	private void command(CommandSender sender, String[] typed)
	{
		String label = typed[0].replaceFirst("^/", "").toLowerCase();
		PluginCommand command = commands.get(label);
		if (command == null)
			sender.sendMessage("Unknown command: /" + label);
		else
			command.execute(sender, label, Arrays.copyOfRange(typed, 1, typed.length));
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers()
	{
		return new ArrayList<Player>(players.values());
	}

	@Override
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	@Override
	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	/**
	 * Every name is a world: the first call with a name makes it.
	 */
	@Override
	public World getWorld(String name)
	{
		return worlds.computeIfAbsent(name, World::new);
	}

	/**
	 * Loads a plug-in's own classes from its jar before asking the server's class path, so that each
	 * start, also a second one in the same process, runs the jar's classes afresh.
	 */
	private static class PluginClassLoader extends URLClassLoader
	{
		PluginClassLoader(File jar, ClassLoader parent) throws IOException
		{
			super(new URL[] { jar.toURI().toURL() }, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
		{
			synchronized (getClassLoadingLock(name))
			{
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null)
					return loaded;
				try
				{
					return findClass(name);
				} catch (ClassNotFoundException e)
				{
					return super.loadClass(name, resolve);
				}
			}
		}
	}
}
