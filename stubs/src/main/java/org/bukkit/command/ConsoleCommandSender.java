// Stand-in for the Paper server API (not the real server): the server console, which may do everything and
// prints what it is told as "[console] text".
package org.bukkit.command;

import java.io.PrintStream;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final PrintStream out;

    public ConsoleCommandSender(PrintStream out) { this.out = out; }

    public void sendMessage(Component message) { out.println("[console] " + Server.plain(message)); }

    /**
     * Always true here, where the real console lacks permissions whose default is false.
     */
    public boolean hasPermission(String node) { return true; }

    public String getName() { return "console"; }
}
