/*
 * Turns message templates from the config's "messages" section into Adventure components through
 * MiniMessage, filling placeholders from flat key/value arguments. The tell methods and broadcast
 * send them with the configured prefix to one sender, a set of players, or everyone online. Static
 * helpers show titles timed in ticks and format clock times and numbers.
 */
package tech.quavonex.mace;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/** MiniMessage with the plugin prefix and placeholder tags. */
final class Text {
    static final MiniMessage MM = MiniMessage.miniMessage();
    private final QuavonexMace plugin;

    Text(QuavonexMace plugin) {
        this.plugin = plugin;
    }

    private FileConfiguration cfg() {
        return plugin.getConfig();
    }

    /**
     * A missing key comes back as red text naming its path, so the gap shows in game rather than
     * as an empty line.
     */
    String raw(String key) {
        String s = cfg().getString("messages." + key);
        return s != null ? s : "<red>messages." + key + "</red>";
    }

    Component get(String key, Object... pairs) {
        return parse(raw(key), pairs);
    }

    /**
     * Parse a MiniMessage literal. Placeholder assignments arrive flat as
     * ("key", value, ...); values are inserted as Components or unparsed text.
     */
    static Component parse(String mini, Object... pairs) {
        List<TagResolver> tags = new ArrayList<>();
        // Arguments are read two at a time; a trailing key with no value is dropped. Non-component
        // values go in as unparsed text, so tags inside them are not interpreted.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            tags.add(v instanceof Component c
                    ? Placeholder.component(String.valueOf(pairs[i]), c)
                    : Placeholder.unparsed(String.valueOf(pairs[i]), String.valueOf(v)));
        }
        // Italic is forced off only where the template leaves it unset, which keeps item names and
        // lore built from these components out of the client's default italics.
        return MM.deserialize(mini, TagResolver.resolver(tags))
                .decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    void tell(CommandSender to, String key, Object... pairs) {
        to.sendMessage(prefix().append(get(key, pairs)));
    }

    /**
     * Builds the component once and sends that same one to each player.
     */
    void tell(Collection<? extends Player> to, String key, Object... pairs) {
        Component c = prefix().append(get(key, pairs));
        for (Player p : to) p.sendMessage(c);
    }

    void broadcast(String key, Object... pairs) {
        tell(Bukkit.getOnlinePlayers(), key, pairs);
    }

    /**
     * Parsed on every call, so an edited prefix applies after the config is reloaded.
     */
    Component prefix() {
        return MM.deserialize(raw("prefix"));
    }

    /**
     * Times are in ticks of 50 ms, e.g. a stay of 20 lasts 1000 ms.
     */
    static void title(Player p, Component title, Component sub,
                      int fadeIn, int stay, int fadeOut) {
        p.showTitle(Title.title(title, sub, Title.Times.times(
                Duration.ofMillis(fadeIn * 50L),
                Duration.ofMillis(stay * 50L),
                Duration.ofMillis(fadeOut * 50L))));
    }

    /**
     * Negative input clamps to 0; 65 gives "1:05" and 600 gives "10:00".
     */
    static String clock(int seconds) {
        int s = Math.max(0, seconds);
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    /**
     * Whole values print with no decimal point, e.g. 12.0 gives "12", and others print one
     * decimal, e.g. 12.34 gives "12.3".
     */
    static String number(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.1f", d);
    }
}
