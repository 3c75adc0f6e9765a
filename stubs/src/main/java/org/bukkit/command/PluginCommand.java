// Stand-in for the Paper server API (not the real server): a command that plugin.yml names, handed to its
// executor and tab completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, JavaPlugin owner) {
        super(name, usage);
        this.owner = owner;
        this.executor = owner;
        this.completer = owner;
    }

    public JavaPlugin getPlugin() { return owner; }

    public void setExecutor(CommandExecutor e) { executor = e; }

    public void setTabCompleter(TabCompleter c) { completer = c; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> l = completer.onTabComplete(sender, this, label, args);
        // A null result gives an empty list here, where Bukkit falls back to completing online
        // player names.
        return l == null ? List.of() : l;
    }
}
