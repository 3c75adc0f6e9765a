package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

// One game in one world: its own lobby, arena, training area and board, and at most one match at a time.
final class Place {

  final QuavonexMace plugin;
  final String name;     // "" for the main game
  final World world;
  final Lobby lobby;
  final Arena arena;
  final Training training;
  final Board board;
  Match match;
  Match.Mode nextMode;           // forced mode for the next match only
  /**
   * These are forced modifier ids for the next match only, cleared once used.
   */
  List<String> nextModifiers;
  int idleFor;                   // seconds with nobody here and no match

  Place(QuavonexMace plugin, String name, World world) {
    this.plugin = plugin;
    this.name = name;
    this.world = world;
    FileConfiguration cfg = plugin.getConfig();
    this.lobby = new Lobby(plugin, this, world, cfg.getInt("lobby.x", 0), cfg.getInt("lobby.y", 100), cfg.getInt("lobby.z", 0));
    this.arena = new Arena(plugin, world, cfg.getInt("arena.x", 1000), cfg.getInt("arena.y", 100), cfg.getInt("arena.z", 0));
    this.training = new Training(plugin, this, world, cfg.getInt("training.x", -1000), cfg.getInt("training.y", 100), cfg.getInt("training.z", 0));
    this.board = new Board();
    // The radii are in blocks. The arena gets 8 blocks beyond its largest radius.
    keepLoaded(cfg.getInt("lobby.x", 0), cfg.getInt("lobby.z", 0), 32);
    keepLoaded(cfg.getInt("training.x", -1000), cfg.getInt("training.z", 0), 16);
    keepLoaded(cfg.getInt("arena.x", 1000), cfg.getInt("arena.z", 0), cfg.getInt("arena.max-radius", 24) + 8);
    lobby.build();
    training.build();
    arena.clear();
    board.place(lobby.spawn().add(0, 2.6, -9));
    board.turnPage(plugin.stats(), plugin.text());
  }

  boolean main() { return name.isEmpty(); }

  String label() { return main() ? "the main game" : "copy " + name; }

  // Keep a square of chunks loaded even with nobody inside, one plugin ticket per chunk.
  private void keepLoaded(int x, int z, int radius) {
    // The shift floors toward negative infinity, so negative coordinates map to the right chunk: x
    // = -1000 with radius 16 covers chunks -64 to -62.
    for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++) {
      for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++) {
        world.addPluginChunkTicket(cx, cz, plugin);
      }
    }
  }

  /**
   * Worlds are compared by reference.
   */
  boolean has(Player p) { return p.getWorld() == world; }

  // A forced mode wins outright; otherwise the configured rule decides. Under voting the result is announced,
  // naming the winner and the margin, or saying it was a tie or that nobody voted.
  Match.Mode pickMode(int roulette, int ffa, List<Player> told) {
    // A forced mode is used once. No vote result is announced for it.
    if (nextMode != null) {
      Match.Mode m = nextMode;
      nextMode = null;
      return m;
    }
    String rule = plugin.getConfig().getString("game.mode", "vote").toLowerCase(Locale.ROOT);
    Match.Mode mode = QuavonexMace.pick(rule, roulette, ffa, plugin.random());
    Text text = plugin.text();
    if (rule.equals("vote")) {
      // Results are only announced under the vote rule.
      if (roulette == 0 && ffa == 0) text.tell(told, "vote.result-none", "mode", mode.label());
      else if (roulette == ffa) text.tell(told, "vote.result-tie", "mode", mode.label(), "votes", roulette);
      else text.tell(told, "vote.result", "mode", mode.label(), "won", Math.max(roulette, ffa), "lost", Math.min(roulette, ffa));
    }
    return mode;
  }

  // Start a match for the given players with the forced or rolled modifiers; a failed start is logged and
  // undone.
  void startMatch(List<Player> players, Match.Mode mode) {
    // This is ignored while a match runs or when nobody is given.
    if (match != null || players.isEmpty()) return;
    List<Modifier> mods;
    if (nextModifiers != null) {
      mods = new ArrayList<>();
      for (String id : nextModifiers) {
        Modifier m = plugin.modifiers().get(id);
        // Unknown ids, and ids that don't fit the mode, are dropped without notice.
        if (m != null && m.modes.contains(mode)) mods.add(m);
      }
      nextModifiers = null;
    } else {
      mods = plugin.modifiers().roll(plugin.getConfig(), mode, plugin.random());
    }
    match = new Match(plugin, this, mode, mods, arena);
    try {
      match.start(players);
    } catch (RuntimeException e) {
      plugin.getLogger().log(Level.SEVERE, "The game could not start (" + label() + ")", e);
      // The field is cleared before close runs, so the place never keeps a half-started match even
      // if close throws.
      Match m = match;
      match = null;
      m.close(false);
    }
  }

  // Clears the current match only if it is the one that ended.
  void matchEnded(Match m) {
    // A stale match ending late cannot clear a newer one.
    if (match == m) match = null;
  }

  // Once a second: the countdowns, the boards, and the idle clock.
  void second(int seconds) {
    lobby.second();
    training.second();
    for (Player p : world.getPlayers()) drawBoard(p);
    // The leaderboard turns a page every few seconds.
    if (seconds % Math.max(3, plugin.getConfig().getInt("leaderboard.page-seconds", 10)) == 0) {
      board.turnPage(plugin.stats(), plugin.text());
    }
    // The clock resets to 0 whenever someone is here or a match runs.
    idleFor = (world.getPlayers().isEmpty() && match == null) ? idleFor + 1 : 0;
  }

  private void drawBoard(Player p) {
    Text text = plugin.text();
    String title = text.raw("board.title");
    if (match != null && match.has(p)) {
      board.show(p, title, match.sidebar(p));
      return;
    }
    Stats.Record r = plugin.stats().of(p.getUniqueId(), p.getName());
    List<String> l = new ArrayList<>();
    // The blank lines differ in length so that each sidebar line is distinct.
    l.add(" ");
    // A negative countdown means none is running. Otherwise the countdown wins over the match and
    // waiting lines.
    if (lobby.countdown() >= 0) l.add(text.raw("board.next-game").replace("<time>", Text.clock(lobby.countdown())));
    else if (match != null) l.add(text.raw("board.game-on").replace("<alive>", String.valueOf(match.alive().size())));
    else l.add(text.raw("board.waiting").replace("<count>", String.valueOf(lobby.queueSize())).replace("<min>", String.valueOf(lobby.min())));
    l.add(text.raw("board.queue").replace("<count>", String.valueOf(lobby.queueSize()))
        .replace("<state>", text.raw(lobby.queued(p) ? "board.in" : "board.out")));
    l.add(text.raw("board.votes").replace("<roulette>", String.valueOf(lobby.votes(Match.Mode.ROULETTE)))
        .replace("<ffa>", String.valueOf(lobby.votes(Match.Mode.FFA))));
    l.add("  ");
    l.add(text.raw("board.wins").replace("<wins>", String.valueOf(r.wins)));
    l.add(text.raw("board.knockouts").replace("<kills>", String.valueOf(r.kills)));
    l.add(text.raw("board.streak").replace("<streak>", String.valueOf(r.streak)));
    l.add("   ");
    board.show(p, title, l);
  }

  // Someone has arrived: to the lobby, into the queue if auto-join is on, and a welcome.
  void enter(Player p) {
    lobby.send(p);
    if (plugin.getConfig().getBoolean("queue.auto-join", true)) lobby.join(p);
    plugin.text().tell(p, "welcome");
  }

  // A player has left: out of the match if in it, then out of training, the lobby and the board.
  void forget(Player p) {
    if (match != null && match.has(p)) match.quit(p);
    training.forget(p);
    lobby.forget(p);
    board.forget(p);
  }

  // The place is closing: end the match and send everyone here out after a short delay.
  void close() {
    if (match != null) match.close(false);
    match = null;
    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
      // The list is copied because leaving moves players out of this world while the loop runs. 60
      // ticks is three seconds.
      for (Player p : List.copyOf(world.getPlayers())) plugin.leaveMace(p);
    }, 60L);
  }

  // The plugin is unloading: end the match, move everyone out at once, and remove the board and training area.
  void shutdown() {
    if (match != null) match.close(false);
    match = null;
    // The list is copied because players are teleported away during the loop.
    for (Player p : List.copyOf(world.getPlayers())) {
      plugin.exit(p, true);
      p.teleport(plugin.fallbackExit());
    }
    board.remove();
    training.remove();
  }
}
