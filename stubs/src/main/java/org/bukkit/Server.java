// Stand-in for the server that loads the plug-in, not the real game server: it hands the plug-in
// events and commands from console lines, and ticks its scheduler.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

// It is also the console, an op that prints what it is sent.
public class Server implements CommandSender {
    private final File root;
    private final PrintStream out;
    private final Map<String, Player> players = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private PluginManager pluginManager = new PluginManager();
    private JavaPlugin plugin;
    private Map<?, ?> commands;

    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.server = this;
    }

    // Started with the plug-in's jar; reads console lines until "stop".
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.run(line)) return;
        }
    }

    // Reads plugin.yml through the loader, creates its main class and enables it.
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    // Runs one console line, then one tick; false once the line was "stop".
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "stop" -> {
                plugin.onDisable();
                // Stop disables the plug-in and drops every listener but leaves this server
                // usable, unlike a real stop, which shuts the server down.
                pluginManager = new PluginManager();
                return false;
            }
            case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "move" -> move(player(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "break" -> pluginManager.callEvent(new BlockBreakEvent(player(words[1])));
            case "hit" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player(words[1]), player(words[2])));
            case "totem", "die" -> pluginManager.callEvent(new EntityResurrectEvent(player(words[1]), words[0].equals("die")));
            case "set" -> player(words[1]).set(words[2], words[3]);
            default -> command(this, words);
        }
        // One tick per console line rather than a timed clock as on a real server, so delayed
        // tasks advance only as lines are run.
        scheduler.tick();
        return true;
    }

    // A player joins when a line first names it, or again after a kick.
    private Player player(String name) {
        return players.compute(name, (key, old) -> old != null && old.isOnline() ? old : new Player(key, out));
    }

    private void move(Player player, double dx, double dz) {
        Location from = player.getLocation();
        player.teleport(player.getLocation().add(dx, 0, dz));
        // This event cannot cancel or redirect the move, as Bukkit's can.
        pluginManager.callEvent(new PlayerMoveEvent(player, from, player.getLocation()));
    }

    private void command(CommandSender sender, String[] words) {
        if (!commands.containsKey(words[0].toLowerCase())) {
            sender.sendMessage("Unknown command");
            return;
        }
        plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public CommandSender getConsoleSender() {
        return this;
    }

    public void sendMessage(String message) {
        out.println(message);
    }

    public boolean isOp() {
        return true;
    }

    /**
     * Grants every permission whatever its default; on Bukkit the console, as an op, still lacks
     * permissions whose default is false.
     */
    public boolean hasPermission(String permission) {
        return true;
    }

    public String getName() {
        return "CONSOLE";
    }

    PluginManager getPluginManager() {
        return pluginManager;
    }

    BukkitScheduler getScheduler() {
        return scheduler;
    }
}
