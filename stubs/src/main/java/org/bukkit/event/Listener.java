// Stand-in for the Paper server API (not the real server): a holder of event handler methods.
package org.bukkit.event;

public interface Listener {}
