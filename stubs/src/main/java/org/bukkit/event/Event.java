// Stand-in for the Bukkit API: something that happens on the server, handed to the plugins' listeners.
package org.bukkit.event;

public abstract class Event {
}
