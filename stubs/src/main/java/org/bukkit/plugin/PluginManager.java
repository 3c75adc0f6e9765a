// Stand-in for the Paper server API (not the real server): loads the plugin that plugin.yml names, and calls
// the listeners' event handlers by priority.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler at) {}

    private final List<Handler> handlers = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /**
     * Loads the plugin as a server does: plugin.yml from the class path, its main class, the data folder
     * plugins/NAME, its commands, then onEnable.
     */
    public JavaPlugin load(Server server, File folder) throws ReflectiveOperationException {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(
                PluginManager.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = yml.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(folder, "plugins/" + name), name);
        ConfigurationSection cmds = yml.getConfigurationSection("commands");
        if (cmds != null) for (String c : cmds.getKeys(false)) {
            PluginCommand cmd = new PluginCommand(c, cmds.getString(c + ".usage", "/" + c), plugin);
            server.commands.put(c, cmd);
            for (String alias : cmds.getStringList(c + ".aliases")) server.commands.put(alias, cmd);
        }
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void disable() { for (JavaPlugin p : plugins) p.setEnabled(false); }

    public boolean isPluginEnabled(String name) {
        return plugins.stream().anyMatch(p -> p.getName().equals(name) && p.isEnabled());
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned, so a non-public handler is never registered; Bukkit
        // also takes the class's declared ones.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler at = m.getAnnotation(EventHandler.class);
            // A handler without exactly one parameter is skipped silently here; Bukkit logs it as
            // an invalid handler.
            if (at == null || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, at));
        }
        handlers.sort(Comparator.comparing(h -> h.at().priority()));
    }

    /** Each handler for the event's kind, lowest priority first; ignoreCancelled skips a cancelled event. */
    public void callEvent(Event e) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(e)) continue;
            if (h.at().ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), e);
            } catch (InvocationTargetException ex) {
                Bukkit.getServer().out.println("[server] Could not pass " + e.getClass().getSimpleName() + ": " + ex.getCause());
                ex.getCause().printStackTrace();
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
