// Stand-in for the Bukkit API's configuration section: values by dotted path, nested sections in
// the order they were set.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.util.Vector;

public class ConfigurationSection
{
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * Sets the value at the path, making the sections on the way; null removes it.
	 */
	public void set(String path, Object value)
	{
		int dot = path.indexOf('.');
		if (dot < 0)
		{
			if (value == null)
				values.remove(path);
			else
				values.put(path, value);
			return;
		}
		Object child = values.get(path.substring(0, dot));
		if (!(child instanceof ConfigurationSection))
		{
			if (value == null)
				return;
			child = new ConfigurationSection();
			values.put(path.substring(0, dot), child);
		}
		((ConfigurationSection) child).set(path.substring(dot + 1), value);
	}

	private Object get(String path)
	{
		int dot = path.indexOf('.');
		if (dot < 0)
			return values.get(path);
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}

	public boolean contains(String path)
	{
		return get(path) != null;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	public ConfigurationSection getConfigurationSection(String path)
	{
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/**
	 * A vector set at the path, or one read back from a file as a section of x, y and z.
	 */
	public Vector getVector(String path)
	{
		Object value = get(path);
		if (value instanceof Vector)
			return (Vector) value;
		ConfigurationSection section = getConfigurationSection(path);
		if (section == null || !(section.get("x") instanceof Number) || !(section.get("y") instanceof Number) || !(section.get("z") instanceof Number))
			return null;
		return new Vector(section.getDouble("x"), section.getDouble("y"), section.getDouble("z"));
	}

	/**
	 * The keys of this section in the order they were set; the plug-in only asks for the top level
	 * (deep false).
	 */
	public Set<String> getKeys(boolean deep)
	{
		return new LinkedHashSet<String>(values.keySet());
	}

	/**
	 * Takes in the maps and values that a YAML parser gives; maps become sections.
	 */
	protected void putAll(Map<?, ?> map)
	{
		for (Map.Entry<?, ?> entry : map.entrySet())
		{
			Object value = entry.getValue();
			if (value instanceof Map)
			{
				ConfigurationSection section = new ConfigurationSection();
				section.putAll((Map<?, ?>) value);
				value = section;
			}
			values.put(String.valueOf(entry.getKey()), value);
		}
	}

	/**
	 * The plain maps and values for a YAML writer; a vector becomes a map of x, y and z.
	 */
	protected Map<String, Object> toMap()
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			Object value = entry.getValue();
			if (value instanceof ConfigurationSection)
				value = ((ConfigurationSection) value).toMap();
			else if (value instanceof Vector)
			{
				Vector vector = (Vector) value;
				Map<String, Object> xyz = new LinkedHashMap<String, Object>();
				xyz.put("x", vector.getX());
				xyz.put("y", vector.getY());
				xyz.put("z", vector.getZ());
				value = xyz;
			}
			map.put(entry.getKey(), value);
		}
		return map;
	}
}
