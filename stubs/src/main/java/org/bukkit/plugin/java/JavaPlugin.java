// Stand-in for the Bukkit API: the base of a plugin. Its server, plugin.yml and data folder (plugins/NAME/)
// are known from construction on, from the PluginClassLoader that loaded it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private final PluginClassLoader loader;
	private final File dataFolder, configFile;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private FileConfiguration config;

	public JavaPlugin() {
		loader = (PluginClassLoader) getClass().getClassLoader();
		dataFolder = new File(loader.server.getFolder(), "plugins/" + loader.description.getName());
		configFile = new File(dataFolder, "config.yml");
		for (String name : loader.description.getCommands()) {
			commands.put(name.toLowerCase(), new PluginCommand(name));
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return loader.server;
	}

	public PluginDescriptionFile getDescription() {
		return loader.description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return Logger.getLogger(getDescription().getName());
	}

	/** The command of plugin.yml with this name, whatever its case; null when there is none. */
	public PluginCommand getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/** A file of the plugin's jar or classes folder, or null. */
	public InputStream getResource(String name) {
		URL url = loader.findResource(name);
		try {
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies a file of the jar into the data folder, unless it is there already and replace is false. */
	public void saveResource(String name, boolean replace) {
		File file = new File(dataFolder, name);
		try (InputStream in = getResource(name)) {
			if (in == null) {
				throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
			}
			if (replace || !file.exists()) {
				file.getParentFile().mkdirs();
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + name, e);
		}
	}

	/** config.yml of the data folder, with the jar's config.yml as its defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
		InputStream defaults = getResource("config.yml");
		if (defaults != null) {
			config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			saveResource("config.yml", false);
		}
	}
}
