// Stand-in for the Paper server API (not the real server): what offers the completions of a command line.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
