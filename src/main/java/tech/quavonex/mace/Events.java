/*
 * Protects the plugin's worlds and routes player actions inside them; a world counts when
 * plugin.placeOf maps it to a place. Drops, pickups, hand swaps, block edits, hunger, natural
 * weather and some mob spawns are cancelled, and creative admins are exempt from the player-side
 * rules. Damage goes to training dummies or the running match, and everyone else there is kept
 * from harm. Death and respawn share the diedHere map: onDeath stores the place, and onRespawn
 * takes it back out to respawn them at that lobby. Right-clicks on tagged lobby items run queue,
 * menu, command or stats actions, and onMove holds frozen players and rescues anyone who falls.
 */
package tech.quavonex.mace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.EquipmentSlot;

final class Events implements Listener {
    private final QuavonexMace plugin;
    /** The place each player died in, so the respawn can bring them back to its lobby. */
    private final Map<UUID, Place> diedHere = new HashMap<>();
    Events(QuavonexMace plugin) { this.plugin = plugin; }

    /**
     * Every handler below gates on this check, so worlds without a place are never touched.
     */
    private boolean ours(World w) { return plugin.placeOf(w) != null; }
    private boolean ours(Player p) { return ours(p.getWorld()); }
    /**
     * Both conditions are needed: a creative player without the permission, or an admin in another
     * mode, is still blocked.
     */
    private boolean building(Player p) { return p.getGameMode() == GameMode.CREATIVE && p.hasPermission("shottymace.admin"); }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Anyone who logs in inside a mace world is taken out via leaveMace 5 ticks later; the
        // check is repeated inside because they may have quit or changed world in that time.
        if (ours(p)) plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (p.isOnline() && ours(p)) plugin.leaveMace(p);
        }, 5L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Every place is told, not only the one for the world they quit in.
        for (Place pl : plugin.places()) pl.forget(p);
    }

    /** Leaving our worlds for any other world lets them go. */
    @EventHandler
    public void onWorld(PlayerChangedWorldEvent e) {
        // Only a move from one of our worlds to a world without a place counts; moving between two
        // of our worlds does nothing here.
        if (ours(e.getFrom()) && !ours(e.getPlayer())) plugin.exit(e.getPlayer(), false);
    }

    // ---- Death ----

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        if (!ours(e.getEntity())) return;
        // Keeping the inventory and clearing the drops together means the items stay with the
        // player and nothing lands on the ground.
        e.setKeepInventory(true);
        // Nothing drops.
        e.getDrops().clear();
        // A null death message means no death message is shown.
        e.deathMessage(null);
        // Keyed by UUID so onRespawn can find it; the place is always non-null because of the
        // check above.
        diedHere.put(e.getEntity().getUniqueId(), plugin.placeOf(e.getEntity()));
    }

    /** They come back at the lobby of the place they died in. */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        // Removing the entry makes the redirect one-shot; a player who died outside our worlds has
        // no entry and respawns normally.
        Place pl = diedHere.remove(e.getPlayer().getUniqueId());
        if (pl == null) return;
        e.setRespawnLocation(pl.lobby.spawn());
        // Once they're really standing there: reset them and hand out the lobby items.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The online check covers a player who leaves before the next tick runs.
            if (e.getPlayer().isOnline()) pl.lobby.send(e.getPlayer());
        });
    }

    // ---- Lobby items ----

    @EventHandler(priority = EventPriority.HIGH)
    public void onUse(PlayerInteractEvent e) {
        // The event also fires for the off hand; without this check one click could run an action
        // twice.
        if (e.getHand() != EquipmentSlot.HAND) return;
        // Left clicks and physical triggers such as pressure plates are ignored.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player p = e.getPlayer();
        Place pl = plugin.placeOf(p);
        // Which world you're carrying it in doesn't matter: lobby items share one tag key.
        String id = plugin.places().getFirst().lobby.itemId(e.getItem());
        // Untagged items get no handling here; tagged ones are cancelled before dispatch, so a
        // bed, book or ender eye never does its vanilla action.
        if (id == null) return;
        e.setCancelled(true);
        // A stale item from somewhere we're not: never use it, never leave it in their hands.
        if (pl == null) { p.getInventory().remove(e.getItem()); return; }
        // An unknown id matches no case, so nothing runs, but the click stays cancelled.
        switch (id) {
            case "queue" -> pl.lobby.toggle(p);
            case "vote" -> plugin.voteMenu(p);
            case "cosmetics" -> plugin.cosmeticsMenu(p);
            case "training" -> p.performCommand("mace train");
            case "watch" -> p.performCommand("mace watch");
            case "stats" -> plugin.showStats(p, plugin.stats().of(p.getUniqueId(), p.getName()));
            case "exit" -> plugin.leaveMace(p);
            case "back" -> pl.training.leave(p, true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        // Dropping, picking up and swapping hands are all blocked the same way, so a player can't
        // lose or mix up their hotbar.
        if (ours(e.getPlayer()) && !building(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        if (e.getEntity() instanceof Player p && ours(p) && !building(p)) e.setCancelled(true);
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e) {
        if (ours(e.getPlayer()) && !building(e.getPlayer())) e.setCancelled(true);
    }

    /**
     * They get to look at their own inventory, not edit it, and can't touch armour slots.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onClick(InventoryClickEvent e) {
        // Non-players, players outside our worlds and builders keep normal inventory behaviour.
        if (!(e.getWhoClicked() instanceof Player p) || !ours(p) || building(p)) return;
        // Menu clicks are left to Menu.Clicks, which cancels and dispatches them itself.
        if (e.getView().getTopInventory().getHolder(false) instanceof Menu) return; // menus handle their own clicks
        // Cancelled for armour slots, for any slot in the player's own inventory, and whenever the
        // top view is the crafting grid, which is the player's own inventory screen; the top slots
        // of other containers stay clickable.
        if (e.getSlotType() == InventoryType.SlotType.ARMOR
                || e.getClickedInventory() == p.getInventory()
                || e.getView().getTopInventory().getType() == InventoryType.CRAFTING)
            e.setCancelled(true);
    }

    @EventHandler
    public void onHunger(FoodLevelChangeEvent e) {
        if (!ours(e.getEntity().getWorld())) return;
        e.setCancelled(true);
        // Cancelling only keeps the current level; setting it to 20 also refills someone who
        // arrived hungry.
        e.getEntity().setFoodLevel(20);
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        if (ours(e.getPlayer()) && !building(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        if (ours(e.getPlayer()) && !building(e.getPlayer())) e.setCancelled(true);
    }

    /** Explosions never break blocks here. */
    @EventHandler
    public void onExplode(EntityExplodeEvent e) {
        // Clearing the block list keeps the explosion's damage and knockback but breaks no blocks;
        // onBlockExplode does the same for block-caused blasts.
        if (ours(e.getEntity().getWorld())) e.blockList().clear();
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent e) {
        if (ours(e.getBlock().getWorld())) e.blockList().clear();
    }

    /** Falling blocks never land here; they are removed instead. */
    @EventHandler
    public void onLand(EntityChangeBlockEvent e) {
        if (ours(e.getEntity().getWorld()) && e.getEntity() instanceof FallingBlock fb) {
            // Cancelling stops the block being placed, and removing the entity leaves nothing of
            // it behind.
            e.setCancelled(true);
            fb.remove();
        }
    }

    @EventHandler
    public void onWeather(WeatherChangeEvent e) {
        // Only natural changes are cancelled, so weather set by commands or plugins still applies.
        if (ours(e.getWorld()) && e.getCause() == WeatherChangeEvent.Cause.NATURAL)
            e.setCancelled(true);
    }

    /** Natural, spawner and raid-style spawns are blocked; other spawn reasons go through. */
    @EventHandler
    public void onMobs(CreatureSpawnEvent e) {
        if (!ours(e.getLocation().getWorld())) return;
        // Every other reason, such as spawn eggs or plugin spawns, is let through.
        switch (e.getSpawnReason()) {
            case NATURAL, CHUNK_GEN, SPAWNER, PATROL, RAID, REINFORCEMENTS, VILLAGE_DEFENSE, VILLAGE_INVASION ->
                e.setCancelled(true);
            default -> {}
        }
    }

    // ---- Damage ----

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        // At HIGH priority with ignoreCancelled, damage already cancelled by an earlier listener
        // never reaches this.
        Entity v = e.getEntity();
        if (!ours(v.getWorld())) return;
        // Training dummies answer hits from entities; any other damage to them is cancelled.
        if (v.getScoreboardTags().contains(Training.DUMMY)) {
            // placeOf is non-null here because of the world check above; a dummy hit by an entity
            // is handed to that place's training, and environmental damage to it is cancelled.
            if (e instanceof EntityDamageByEntityEvent ed)
                plugin.placeOf(v.getWorld()).training.hit(ed);
            else e.setCancelled(true);
            return;
        }
        // Entities tagged WinPoses.TAG can neither take damage nor deal it.
        if (v.getScoreboardTags().contains(WinPoses.TAG)) {
            e.setCancelled(true);
            return;
        }
        if (e instanceof EntityDamageByEntityEvent ed && ed.getDamager().getScoreboardTags().contains(WinPoses.TAG)) {
            e.setCancelled(true);
            return;
        }
        // Other non-player entities fall through with their damage untouched. A player is hurt
        // only while a match exists and reports them as fighting, in which case the match handles
        // the event; otherwise the damage is cancelled.
        if (v instanceof Player p) {
            Match m = plugin.placeOf(v.getWorld()).match;
            if (m != null && m.fighting(p)) {
                m.damage(e, p);
            } else {
                e.setCancelled(true);
            }
        }
    }

    /** Frozen match players can't move sideways. Anyone outside a match and training who falls
     *  far below the lobby is brought back to its spawn. */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        Place pl = plugin.placeOf(p);
        if (pl == null) return;
        Match m = pl.match;
        Location to = e.getTo();
        // Frozen: they may turn their head, but not move horizontally.
        if (m != null && m.frozen(p)
                && (e.getFrom().getX() != to.getX() || e.getFrom().getZ() != to.getZ())) {
            // The from location is cloned so the event's own object isn't changed, and taking yaw
            // and pitch from the target lets head turns through.
            Location back = e.getFrom().clone();
            back.setYaw(to.getYaw());
            back.setPitch(to.getPitch());
            e.setTo(back);
            return;
        }
        // Match members and training players are never rescued here.
        if (m != null && m.has(p)) return;
        if (pl.training.in(p)) return;
        // With the lobby spawn at y=100, a move to below y=80 triggers the rescue; fall distance
        // is zeroed first so the arrival doesn't apply the fall damage built up on the way down.
        if (to.getY() < pl.lobby.spawn().getY() - 20) {
            p.setFallDistance(0f);
            p.teleport(pl.lobby.spawn());
        }
    }
}
