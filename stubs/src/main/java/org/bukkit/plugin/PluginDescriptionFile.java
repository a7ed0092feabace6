// Stand-in for the Bukkit API: a plugin's plugin.yml (name, version, main class, commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name, version, main;
	private final Set<String> commands;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in) {
		Map<?, ?> yml = new Yaml().load(in);
		// A missing key gives the string "null" here; Bukkit throws InvalidDescriptionException.
		name = String.valueOf(yml.get("name"));
		version = String.valueOf(yml.get("version"));
		main = String.valueOf(yml.get("main"));
		Object cmds = yml.get("commands");
		commands = cmds instanceof Map ? ((Map<String, ?>) cmds).keySet() : Collections.emptySet();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public Set<String> getCommands() {
		return commands;
	}
}
