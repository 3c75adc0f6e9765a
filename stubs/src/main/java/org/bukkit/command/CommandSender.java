// Stand-in for the Paper server API (not the real server): whoever runs a command and is told things.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    boolean hasPermission(String node);

    String getName();
}
