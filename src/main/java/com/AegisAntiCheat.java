package com;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * AegisAntiCheat - AntiCheat Plugin On Minecraft Vanilla Servers: Anti Speed - Fly - FastBreak and etc.
 * 
 * Features: 
 * - Speed: Threshold adjusted for sprinting, Speed potions and walk speed
 * - Fly: Detect flying not allowed
 * - Reach: Detect too long hit distance
 * - Criticals: Detect attack behavior like critical hit
 * - FastBreak: Detect blocks broken too quickly after each other
 * - AutoTotem: Detect Totem of Undying used automatically
 * - Velocity / AntiKnockback: Detect virtually no response to knockback
 * - Command (/aegis reload) - reload config
 */
public final class AegisAntiCheat extends JavaPlugin implements Listener {
 
    // Track last block break time per player
 	private final Map<String, Long> lastBlockBreakTime = new ConcurrentHashMap<>();
    // Violation counter per player (cleared on kick)
 	private final Map<String, Integer> violations = new ConcurrentHashMap<>();
	// store last attack timestamp to implement attack cooldown (avoid multi events per tick)
 	private final Map<String, Long> lastAttackTime = new ConcurrentHashMap<>();
 	
    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists. This runs before listeners are
        // registered, so checks read real values from the start.
        saveDefaultConfig();
        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[AegisAC] Plugin is enabled!");
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        getServer().getConsoleSender().sendMessage(ChatColor.RED + "[AegisAC] Plugin is disabled!");
        // Clears per-player state so nothing carries over if the plugin is enabled again.
        lastBlockBreakTime.clear();
        violations.clear();
        lastAttackTime.clear();
    }

    // Command: /aegis reload
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returns false only for other commands. Every aegis path returns true, so Bukkit never
        // prints its own usage text.
        if (!command.getName().equalsIgnoreCase("aegis")) return false;

        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // Ops and players with aegis.reload permission may reload the config.
            if (!(sender.isOp() || sender.hasPermission("aegis.reload"))) {
                sender.sendMessage(color(getConfig().getString("messages.no-permission", "[AegisAC] You don't have permission to use this command.")));
                return true;
            }
            // The messages below are read after the reload, so they already use the new config.
            reloadConfig();
            sender.sendMessage(color(getConfig().getString("messages.reload", "[AegisAC] Reloaded!")));
            getServer().getConsoleSender().sendMessage(color("[AegisAC] Reloaded by " + sender.getName()));
            return true;
        }
        sender.sendMessage(color("Usage: /aegis reload"));
        return true;
    }

    /** Listener: PlayerMove Speed and Fly */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Returns early only when both checks are off. Each check below still reads its own flag.
        if (!getConfig().getBoolean("speed-check-enabled", true) && !getConfig().getBoolean("fly-check-enabled", true)) return;

        final Player p = event.getPlayer();
        if (shouldIgnorePlayer(p)) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null || from == null) return;

        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        // Only X and Z count, so falling or jumping never adds to the speed delta. Example: dx 0.3
        // and dz 0.4 give 0.5.
        double horizontal = Math.sqrt(dx * dx + dz * dz); // block distance
      
      	// Small movement suppression
        if (horizontal < 0.001) return;

        // Protection from teleport detection
        if (horizontal > 5.0) return;

        // Fly check
        if (getConfig().getBoolean("fly-check-enabled", true)) {
            if (p.isFlying() && !p.getAllowFlight()) {
                // Suspicious: player is flying but is not allowed to fly
                flagAndPossiblyKick(p, "fly", "Flying detected while not allowed.");
                return;
            }
        }

        // Speed check
        if (getConfig().getBoolean("speed-check-enabled", true)) {
            // Example: sprinting (0.75) with Speed II (amplifier 1, counted as 2, so +0.4) and
            // walk speed 0.3 (+0.1 * 3.0 = 0.3) gives a threshold of 1.45 blocks per move.
            double baseThreshold = getConfig().getDouble("speed.base-threshold", 0.45); 
            // sprinting bump (higher sprint speed)
            if (p.isSprinting()) {
                baseThreshold = getConfig().getDouble("speed.sprint-threshold", 0.75);
            }

            // Give extra allowance if player has Speed potion (for speed effect)
            int speedAmp = 0;
            for (PotionEffect eff : p.getActivePotionEffects()) {
                if (eff.getType().equals(PotionEffectType.SPEED)) {
                    speedAmp = Math.max(speedAmp, eff.getAmplifier() + 1);
                }
            }
            baseThreshold += speedAmp * getConfig().getDouble("speed.speed-potion-multiplier", 0.2);

            // Allow for higher client walking speeds
            float walkSpeed = p.getWalkSpeed(); // typically 0.2 default
            if (walkSpeed > 0.2f) {
                baseThreshold += (walkSpeed - 0.2f) * getConfig().getDouble("speed.walk-speed-multiplier", 3.0);
            }

            if (horizontal > baseThreshold) {
                // Flag for speed
                flagAndPossiblyKick(p, "speed", String.format("Speed hack detected (delta=%.3f, threshold=%.3f)", horizontal, baseThreshold));
            }
        }
    }

    /** Listener: FastBreak via BlockBreakEvent */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (!getConfig().getBoolean("fastbreak.enabled", true)) return;

        Player p = event.getPlayer();
        if (shouldIgnorePlayer(p)) return;

        long now = System.currentTimeMillis();
        long last = lastBlockBreakTime.getOrDefault(p.getName(), 0L);
        // A player's first break compares against 0, so diff is the full clock value and never
        // flags.
        long diff = now - last;
        // The timestamp is stored before the check, so each break is measured against the one just
        // before it, flagged or not.
        lastBlockBreakTime.put(p.getName(), now);

        long minInterval = getConfig().getLong("fastbreak.min-interval-ms", 150L); // 150ms allowed between breaks by default
        if (diff < minInterval) {
            flagAndPossiblyKick(p, "fastbreak", "Fast break detected (breaking blocks too fast).");
        }
    }

    /**
     * Listener: Reach, Criticals, Anti-knockback
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only handle player initiating a damage event (attacker)
        if (!(event.getDamager() instanceof Player)) return;

        final Player damager = (Player) event.getDamager();
        final Entity target = event.getEntity();

        if (shouldIgnorePlayer(damager)) return;

        // Attack cooldown to avoid spam/multiple hits in a tick (server-side)
        long attackCooldown = getConfig().getLong("general.attack-cooldown-ms", 50L); // 50ms default to avoid duplicates
        long lastAttack = lastAttackTime.getOrDefault(damager.getName(), 0L);
        long now = System.currentTimeMillis();
        // An ignored attack still refreshes the timestamp, so a steady stream of hits closer
        // together than the cooldown stays ignored.
        if (now - lastAttack < attackCooldown) {
            // ignoring too frequent attacks
            lastAttackTime.put(damager.getName(), now);
            return;
        }
        lastAttackTime.put(damager.getName(), now);

        // REACH check
        if (getConfig().getBoolean("reach.enabled", true)) {
            double reachThreshold = getConfig().getDouble("reach.threshold", 4.5); // default 4.5 blocks
            // Use eye location of attacker and distance to target entity location
            Location attackerEye = damager.getEyeLocation();
            // Aims at the target's vertical middle. For a height of 1.8 that is 0.9 above its
            // feet.
            Location targetLoc = target.getLocation().add(0, target.getHeight() / 2.0, 0);
            double distance = attackerEye.distance(targetLoc);

            if (distance > reachThreshold) {
                flagAndPossiblyKick(damager, "reach", String.format("Reach hack detected (distance=%.2f > %.2f)", distance, reachThreshold));
            }
        }

        // CRITICAL detection -upon attack - not exactly fall vanilla way
        if (getConfig().getBoolean("criticals.enabled", true)) {
            boolean looksLikeCritical = (!damager.isOnGround() && !damager.isSprinting());
            if (looksLikeCritical) {
                if (getConfig().getBoolean("criticals.require-fall", true)) {
                    // If config requires fall, but player has not fallen - suspicious
                    if (damager.getFallDistance() <= 0.0f) {
                        flagAndPossiblyKick(damager, "criticals", "Suspicious critical hit detected.");
                    }
                }
            }
        }

        // ANTI-KNOCKBACK / Velocity check
        if (getConfig().getBoolean("velocity.enabled", true) && target instanceof Player) {
            final Player targetPlayer = (Player) target;
            // This is the last step of the handler, so returning here skips only the velocity
            // check.
            if (shouldIgnorePlayer(targetPlayer)) return;

            // Knockback is applied after the damage event, so velocity is sampled one tick later.
            // A value below this length, in blocks per tick, counts as a flag.
            double requiredVelocity = getConfig().getDouble("velocity.min-velocity", 0.05);
            // run one tick later to check victim's velocity
            Bukkit.getScheduler().runTaskLater(this, () -> {
                // Bukkit: getVelocity() returns vector in blocks/tick
                double vel = targetPlayer.getVelocity().length();
                if (vel < requiredVelocity) {
                    // Very low knockback -> may be anti-knockback
                    flagAndPossiblyKick(targetPlayer, "velocity", String.format("Anti-knockback detected (vel=%.3f < %.3f)", vel, requiredVelocity));
                }
            }, 1L);
        }
    }

    /**
     * AutoTotem detection - flags every player resurrection by a totem
     */
    @EventHandler
    public void onEntityResurrect(EntityResurrectEvent event) {
        if (!getConfig().getBoolean("autototem.enabled", true)) return;
        // Every totem resurrection counts. With the default kick-violations of 3, a third flag
        // kicks, whichever checks produced the earlier two.
        if (!(event.getEntity() instanceof Player)) return;
        if (event.isCancelled()) return;
        Player p = (Player) event.getEntity();
        if (shouldIgnorePlayer(p)) return;
        // Because resurrect only happens with Totem, record a violation as "autototem".
        flagAndPossiblyKick(p, "autototem", "Autototem detected (Totem of Undying used automatically).");
    }

    /**
     * Flag the player
      Count the warnings. If equal to kickViolations - kick with message.
     */
    private void flagAndPossiblyKick(Player p, String checkName, String consoleMessage) {
        String name = p.getName();
        // Counts are keyed by player name and shared by all checks. They are cleared only on kick
        // or disable.
        int prev = violations.getOrDefault(name, 0);
        int newCount = prev + 1;
        violations.put(name, newCount);

        // Console log (format: Username - Flagged - Check)
        getLogger().warning(String.format("[AegisAC] %s flagged for %s (violations=%d)", name, checkName, newCount));
        getServer().getConsoleSender().sendMessage(color("[AegisAC] " + name + " flagged for " + checkName + ": " + consoleMessage));

        // message to player (warning each time)
        p.sendMessage(color(getConfig().getString("messages.kick-warning", "[AegisAC] You were kicked for unfair advantage!")));

        int kickViolations = getConfig().getInt("kick-violations", 3);
        // Uses >= so a kick-violations of 0 or less kicks on the first flag.
        if (newCount >= kickViolations) {
            // Kick with specified reason
            String kickMsg = color(getConfig().getString("messages.kick-message", "[AegisAC] You were kicked for unfair advantage!"));
            p.kickPlayer(kickMsg);
            getLogger().warning(String.format("[AegisAC] Kicked %s for %s after %d violations", name, checkName, newCount));
            // clear violations for that player
            violations.remove(name);
        }
    }

    /**
     * Decide whether we should ignore checks for this player.
     */
    private boolean shouldIgnorePlayer(Player p) {
        // Any exception while reading player state exempts the player, so a failure never produces
        // a flag.
        try {
            if (p == null) return true;
            // Creative/spectator modes ignoring the checks for them
            if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return true;
            // Player riding entity (horse, vehicle, boat etc.) to ensure not punishing drivers
            if (p.getVehicle() != null) return true;
            if (p.isInsideVehicle()) return true;
            // skip players who are allowed to fly
            if (p.getAllowFlight()) return true;
            // Ops and aegis.bypass holders skip every check.
            if (p.isOp() || p.hasPermission("aegis.bypass")) return true;
            return false;
        } catch (Throwable t) {
          // Fail-safe - if there's an error, be safe and ignore the player to avoid false positives 
          return true;
        }
    }

    private String color(String s) {
        // A missing config string becomes an empty message instead of an error.
        if (s == null) return "";
        // Turns '&' codes from the config into chat colours.
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
