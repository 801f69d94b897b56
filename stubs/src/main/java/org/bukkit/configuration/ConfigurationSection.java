// Stand-in for the Minecraft server: the Bukkit API's ConfigurationSection, not the real server. Paths
// are dotted, such as "bodies.0.uuid"; nested maps are sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final String path;

	protected ConfigurationSection(String path) {
		this.path = path;
	}

	/** The path of this section from the root, "" for the root. */
	public String getCurrentPath() {
		return path;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			keys.add(entry.getKey());
			if (deep && entry.getValue() instanceof ConfigurationSection)
				for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true))
					keys.add(entry.getKey() + "." + key);
		}
		return keys;
	}

	public Object get(String path) {
		// Splits on a fixed '.', while Bukkit takes the path separator from the root's options.
		int dot = path.indexOf('.');
		if (dot < 0)
			return values.get(path);
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		// Keeps every item of the list, a null as "null"; Bukkit's getStringList keeps only
		// strings and primitive wrappers.
		if (value instanceof List)
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/** Sets the value, creating the sections on its path; null removes it. */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null)
				values.remove(path);
			else if (value instanceof Map)
				createSection(path).load((Map<?, ?>) value);
			else
				values.put(path, value);
			return;
		}
		Object child = values.get(path.substring(0, dot));
		if (!(child instanceof ConfigurationSection)) {
			if (value == null)
				return;
			child = createSection(path.substring(0, dot));
		}
		((ConfigurationSection) child).set(path.substring(dot + 1), value);
	}

	/** Creates an empty section at the path, in place of what stood there. */
	public ConfigurationSection createSection(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			ConfigurationSection section = new ConfigurationSection(this.path.isEmpty() ? path : this.path + "." + path);
			values.put(path, section);
			return section;
		}
		Object child = values.get(path.substring(0, dot));
		ConfigurationSection parent = child instanceof ConfigurationSection ? (ConfigurationSection) child
				: createSection(path.substring(0, dot));
		return parent.createSection(path.substring(dot + 1));
	}

	protected void load(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet())
			set(String.valueOf(entry.getKey()), entry.getValue());
	}

	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : values.entrySet())
			map.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection
					? ((ConfigurationSection) entry.getValue()).toMap() : entry.getValue());
		return map;
	}
}
