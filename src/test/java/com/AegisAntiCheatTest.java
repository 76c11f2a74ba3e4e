/*
 * Drives the plug-in end to end through the stub server: each test builds a fresh Server over a
 * temporary folder, loads and enables the plug-in from the test class path, then feeds it console
 * lines. The server ticks its scheduler once after every line, and all output lands in one buffer
 * that run drains, so each assertion sees only the text of its own lines. Config changes are made
 * on disk by edit and take effect through a console reload.
 */
package com;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AegisAntiCheatTest {
    @TempDir
    File root;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream printed = new PrintStream(out, true, UTF_8);
    private Server server;
    private JavaPlugin plugin;
    private Path config;

    @BeforeEach
    void enable() throws Exception {
        // Also points the static Bukkit accessors at this server, which the velocity test uses.
        server = new Server(root, printed);
        plugin = server.load(getClass().getClassLoader());
        // Must match the data folder that Server.load names after plugin.yml, or edit would change
        // a file the plug-in never reads.
        config = root.toPath().resolve("plugins/AegisAntiCheat/config.yml");
    }

    // Runs console lines and returns what was printed since the last run.
    private String run(String... lines) {
        for (String line : lines) server.run(line);
        String text = out.toString(UTF_8);
        out.reset();
        return text;
    }

    private void prints(String expected, String... lines) {
        assertTrue(run(lines).contains(expected), expected);
    }

    private void flagsNone(String... lines) {
        assertFalse(run(lines).contains("flagged"));
    }

    private void edit(String from, String to) throws Exception {
        // String.replace changes every match and nothing when from is absent; the reload message
        // proves the command ran.
        Files.writeString(config, Files.readString(config).replace(from, to));
        prints("Reloaded by CONSOLE", "aegis reload");
    }

    @Test
    void enableKeepsAnEditedConfigAndDisableClearsCounts() throws Exception {
        assertTrue(Files.readString(config).contains("kick-violations: 3"));
        // Leaves one violation on Steve; stop runs onDisable and drops all listeners, so the next
        // onEnable must register them again.
        run("totem Steve", "stop");
        Files.writeString(config, "kick-violations: 2\n");
        plugin.onEnable();
        assertEquals("kick-violations: 2\n", Files.readString(config));
        // With the limit now 2, a violation that outlived the disable would make this second totem
        // a kick.
        assertFalse(run("aegis reload", "totem Steve").contains("kicked:"));
    }

    @Test
    void reloadByOpOrPermissionHolderReadsTheNewFile() throws Exception {
        edit("Reloaded!", "&aFresh");
        // The &a code must come back as a section-sign colour code.
        prints("[Al] [AegisAC] \u00a7aFresh", "set Al op true", "as Al aegis reload");
        edit("&aFresh", "Again");
        prints("[Bo] [AegisAC] Again", "set Bo permission aegis.reload", "as Bo aegis reload");
    }

    @Test
    void reloadRefusesOthersAndShowsUsage() {
        prints("[Steve] [AegisAC] You don't have permission", "as Steve aegis reload");
        prints("[Steve] Usage: /aegis reload", "as Steve aegis");
    }

    @Test
    void speedOverTheThresholdIsFlaggedAndTinyMovesAndTeleportsAreIgnored() {
        // Everyone starts at the same spot, so dx is the distance moved; the limit lies between
        // 0.44 and 0.46.
        flagsNone("move Al 0.44 0");
        prints("Steve flagged for speed", "move Steve 0.46 0");
        // Al flies without allowFlight, yet neither the tiny step nor the 6-block jump is flagged.
        flagsNone("set Al flying true", "move Al 0.0005 0", "move Al 6 0");
    }

    @Test
    void sprintSpeedEffectAndWalkSpeedRaiseTheThreshold() {
        flagsNone("set Steve sprinting true", "set Steve speed 1", "set Steve walkSpeed 0.3", "move Steve 1.44 0");
        prints("flagged for speed", "move Steve 1.46 0");
    }

    @Test
    void flyingWhileNotAllowedIsFlagged() {
        prints("Steve flagged for fly", "set Steve flying true", "move Steve 0.1 0");
    }

    @Test
    void secondBreakWithinTheIntervalIsFlagged() throws Exception {
        // A one-minute interval keeps the two breaks inside it on any machine.
        edit("min-interval-ms: 150", "min-interval-ms: 60000");
        flagsNone("break Steve");
        prints("Steve flagged for fastbreak", "break Steve");
    }

    @Test
    void hitFromBeyondReachIsFlaggedOncePerCooldown() throws Exception {
        edit("attack-cooldown-ms: 50", "attack-cooldown-ms: 60000");
        assertFalse(run("hit Al Steve").contains("Al flagged"));
        // Two parts mean one match: the second hit falls in the cooldown and is not flagged again.
        assertEquals(2, run("move Al 6 0", "hit Steve Al", "hit Steve Al").split("Steve flagged for reach").length);
    }

    @Test
    void victimWithoutKnockbackIsFlaggedOneTickLater() {
        // Called directly, so no tick follows and the empty flagsNone shows the check waits for
        // one.
        Bukkit.getPluginManager().callEvent(new EntityDamageByEntityEvent(new Player("Steve", printed),
                new Player("Al", printed)));
        flagsNone();
        Bukkit.getScheduler().tick();
        prints("Al flagged for velocity");
        // Bo's velocity of 0.4 counts as knockback through the tick after this hit.
        flagsNone("set Bo velocity 0.4", "hit Cy Bo");
    }

    @Test
    void airborneHitWithoutFallIsFlaggedAsCritical() {
        prints("Steve flagged for criticals", "set Steve onGround false", "hit Steve Al");
    }

    @Test
    void onlyTotemResurrectionIsFlagged() {
        prints("Steve flagged for autototem", "totem Steve");
        flagsNone("die Al");
    }

    @Test
    void everyFlagWarnsAndTheLastKicksAndClearsTheCount() throws Exception {
        edit("kick-message: \"[AegisAC] You", "kick-message: \"&cBye");
        // Two flags on Steve, speed and totem, each only warning under the default limit of 3.
        String printed = run("move Steve 0.6 0", "totem Steve");
        assertEquals(3, printed.split("\\[Steve] \\[AegisAC] You were kicked").length);
        assertFalse(printed.contains("kicked:"));
        // The third flag kicks with the colour-translated message.
        prints("Steve was kicked: \u00a7cBye", "totem Steve");
        // Steve rejoins as a new player with the count back at zero.
        assertFalse(run("totem Steve").contains("kicked:"));
        edit("kick-violations: 3", "kick-violations: 0");
        prints("Al was kicked", "totem Al");
    }

    @ParameterizedTest
    @ValueSource(strings = {"gameMode creative", "gameMode spectator", "vehicle true", "allowFlight true", "op true",
            "permission aegis.bypass"})
    void exemptPlayersSkipEveryCheck(String exemption) {
        // P plays every check's part, as flier, mover, breaker, hitter from afar, knockback-free
        // victim and totem user.
        assertFalse(run("set P " + exemption, "set P flying true", "move P 0.6 0", "break P", "break P",
                "move Far 6 0", "hit P Far", "hit H P", "totem P").contains("P flagged"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"speed-check-", "fly-check-", "fastbreak:\n  ", "reach:\n  ", "velocity:\n  ", "autototem:\n  "})
    void eachSwitchStopsItsCheckAlone(String key) throws Exception {
        edit("min-interval-ms: 150", "min-interval-ms: 60000");
        // Keys are flat for speed and fly and nested, two-space indented, for the rest.
        edit(key + "enabled: true", key + "enabled: false");
        // Each check is set off by its own player, so turning one off cannot hide another.
        String printed = run("set F flying true", "move F 0.1 0", "move W 0.6 0", "break B", "break B",
                "move Far 6 0", "hit H Far", "totem T");
        for (String check : new String[] {"speed", "fly", "fastbreak", "reach", "velocity", "autototem"}) {
            assertEquals(!key.startsWith(check), printed.contains("flagged for " + check), check);
        }
    }
}
