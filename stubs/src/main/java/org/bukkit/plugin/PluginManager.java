// Stand-in for the Bukkit API: registers listeners and hands each event to their handlers, in registration order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Object[]> handlers = new CopyOnWriteArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
				handlers.add(new Object[] {listener, m, plugin});
			}
		}
	}

	/** Runs the handlers of the event; one that fails is logged and the others go on. */
	public <T extends Event> T callEvent(T event) {
		for (Object[] h : handlers) {
			Method m = (Method) h[1];
			if (m.getParameterTypes()[0].isInstance(event)) {
				try {
					m.invoke(h[0], event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
							+ " to " + ((JavaPlugin) h[2]).getDescription().getName(), e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		return event;
	}
}
