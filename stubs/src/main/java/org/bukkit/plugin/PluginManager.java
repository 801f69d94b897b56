// Stand-in for the Minecraft server: the plug-in manager, not the real server. It loads plug-ins through a
// class loader of their own, so that each start begins with fresh static fields, and hands each event to
// the @EventHandler methods that take its type.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Set<Plugin> enabled = new HashSet<>();
	private final List<Object[]> handlers = new ArrayList<>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public JavaPlugin loadPlugin(File jar, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null)
						return loaded;
					try {
						return findClass(name);
					} catch (ClassNotFoundException notOwn) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		YamlConfiguration description = new YamlConfiguration();
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description.load(in);
		}
		String name = description.getString("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).newInstance();
		plugin.init(name, new File(pluginsFolder, name));
		plugins.put(name, plugin);
		return plugin;
	}

	/**
	 * If onEnable throws, the plug-in stays out of the enabled set and disablePlugins skips it;
	 * Bukkit counts it enabled once onEnable is called.
	 */
	public void enablePlugin(JavaPlugin plugin) {
		try {
			plugin.onEnable();
			enabled.add(plugin);
		} catch (Throwable e) {
			Bukkit.getServer().log("Error occurred while enabling " + plugin.getName() + ": " + e);
		}
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : plugins.values())
			if (enabled.remove(plugin)) {
				try {
					plugin.onDisable();
				} catch (Throwable e) {
					Bukkit.getServer().log("Error occurred while disabling " + plugin.getName() + ": " + e);
				}
				Bukkit.getScheduler().cancelTasks(plugin);
				handlers.removeIf(handler -> handler[0] == plugin);
			}
	}

	/**
	 * Only public methods count and a disabled plug-in is accepted, whereas Bukkit also takes
	 * private handler methods and throws for a plug-in not enabled.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				handlers.add(new Object[] { plugin, listener, method });
	}

	public void callEvent(Event event) {
		for (Object[] handler : new ArrayList<>(handlers)) {
			Method method = (Method) handler[2];
			if (!method.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				method.invoke(handler[1], event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Throwable cause = e.getCause() == null ? e : e.getCause();
				Bukkit.getServer().log("Could not pass event " + event.getClass().getSimpleName() + " to "
						+ ((Plugin) handler[0]).getName() + ": " + cause);
			}
		}
	}
}
