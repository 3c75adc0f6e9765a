/*
 * Reads helmet and pose definitions from the config into two insertion-ordered maps, then decides
 * which entry a player may wear. load rebuilds both maps and inserts one default entry when a
 * section yields nothing. That keeps both maps non-empty, so load must run before firstHelmet,
 * firstPose, helmetOf or poseOf. unlocked checks permissions first, then the store-only flag, then
 * stat thresholds. helmetOf and poseOf fall back to the first entry when the stored choice is
 * unknown or locked, and wear turns a helmet entry into the head item.
 */
package tech.quavonex.mace;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemAttributeModifiers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.inventory.ItemStack;

/**
 * Helmets and poses, defined as data so operators add their own without touching code. A helmet's
 * icon is whatever {@code item:} names, a pose's whatever {@code icon:} names.
 */
final class Cosmetics {

    /**
     * statue and effect are filled only for poses; helmets carry null in both. requires maps
     * lower-cased stat names to the minimum value each needs.
     */
    record Item(String id, String name, Material icon, Map<String, Integer> requires,
                boolean storeOnly, Pose statue, String effect) {}

    /**
     * Config order is kept, and the first key becomes the fallback choice.
     */
    private final Map<String, Item> helmets = new LinkedHashMap<>();
    private final Map<String, Item> poses = new LinkedHashMap<>();

    void load(FileConfiguration cfg) {
        helmets.clear();
        poses.clear();
        read(cfg.getConfigurationSection("cosmetics.helmets"), helmets, false);
        read(cfg.getConfigurationSection("cosmetics.poses"), poses, true);
        if (helmets.isEmpty()) {
            helmets.put("none", new Item("none", "No helmet", Material.BARRIER,
                    Map.of(), false, null, null));
        }
        if (poses.isEmpty()) {
            poses.put("fireworks", new Item("fireworks", "Fireworks", Material.FIREWORK_ROCKET,
                    Map.of(), false, Pose.STANDING, "fireworks"));
        }
    }

    private static void read(ConfigurationSection s,
                             Map<String, Item> into, boolean pose) {
        if (s == null) {
            return;
        }
        for (String id : s.getKeys(false)) {
            ConfigurationSection c = s.getConfigurationSection(id);
            if (c == null) {
                continue;
            }
            // Helmets name their icon under item and poses under icon; a missing or unknown name
            // becomes BARRIER.
            Material icon = Material.matchMaterial(c.getString(pose ? "icon" : "item", "BARRIER"));
            if (icon == null) {
                icon = Material.BARRIER;
            }
            Map<String, Integer> req = new LinkedHashMap<>();
            ConfigurationSection r = c.getConfigurationSection("requires");
            if (r != null) {
                for (String k : r.getKeys(false)) {
                    // Stat names are lower-cased. getInt turns a non-numeric threshold into 0.
                    req.put(k.toLowerCase(Locale.ROOT), r.getInt(k));
                }
            }
            Pose statue = null;
            if (pose) {
                try {
                    // An unrecognised statue name falls back to STANDING instead of aborting the
                    // load.
                    statue = Pose.valueOf(
                            c.getString("statue", "STANDING").toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    statue = Pose.STANDING;
                }
            }
            // name defaults to the id, and a pose's effect defaults to fireworks.
            into.put(id, new Item(id, c.getString("name", id), icon, req,
                    c.getBoolean("store-only", false), statue,
                    pose ? c.getString("effect", "fireworks") : null));
        }
    }

    Map<String, Item> helmets() { return helmets; }
    Map<String, Item> poses() { return poses; }
    String firstHelmet() { return helmets.keySet().iterator().next(); }
    String firstPose() { return poses.keySet().iterator().next(); }

    /** Anyone holding shottymace.cosmetic.{id} or shottymace.cosmetic.* wears everything. */
    boolean unlocked(Player p, Stats.Record r, Item item) {
        // Permissions are checked first, so they unlock even store-only items.
        if (p.hasPermission("shottymace.cosmetic." + item.id())
                || p.hasPermission("shottymace.cosmetic.*")) {
            return true;
        }
        if (item.storeOnly()) {
            return false; // store-only items are never unlocked by stats
        }
        return meets(r, item);
    }

    /** True when every stat threshold is met — independent of who is asking. */
    static boolean meets(Stats.Record r, Item item) {
        for (Map.Entry<String, Integer> e : item.requires().entrySet()) {
            if (r.get(e.getKey()) < e.getValue()) {
                return false;
            }
        }
        return true;
    }

    /** Per-stat progress, capped at its goal: "14/25 wins". */
    static List<String> progress(Stats.Record r, Item item) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : item.requires().entrySet()) {
            // Example: requires wins 25, stat 14.7 gives floor 14 and shows "14/25 wins". A stat
            // of 30 is capped to "25/25", and "best-streak" prints as "best streak".
            int have = (int) Math.min(e.getValue(), Math.floor(r.get(e.getKey())));
            out.add(have + "/" + e.getValue() + " " + e.getKey().replace('-', ' '));
        }
        return out;
    }

    /** The helmet a player should actually wear: their choice if unlocked, else the first one. */
    Item helmetOf(Player p, Stats.Record r) {
        Item h = helmets.get(r.helmet);
        // An unknown id or a locked choice yields the first helmet, which load guarantees exists.
        return h != null && unlocked(p, r, h) ? h : helmets.get(firstHelmet());
    }

    Item poseOf(Player p, Stats.Record r) {
        Item pose = poses.get(r.pose);
        return pose != null && unlocked(p, r, pose) ? pose : poses.get(firstPose());
    }

    /** The head item for a helmet, unbreakable and without attribute modifiers; null for none. */
    static ItemStack wear(Item helmet) {
        // BARRIER doubles as "no helmet", so the built-in none entry leaves the head slot empty.
        if (helmet == null || helmet.icon() == Material.BARRIER
                || helmet.icon().isAir()) {
            return null; // nothing goes in the head slot
        }
        ItemStack it = new ItemStack(helmet.icon());
        // An empty modifier component replaces the item's default attribute modifiers.
        it.setData(DataComponentTypes.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.itemAttributes().build());
        it.editMeta(m -> {
            m.itemName(Text.parse("<gold>" + helmet.name() + "</gold>"));
            m.setUnbreakable(true);
        });
        return it;
    }
}
