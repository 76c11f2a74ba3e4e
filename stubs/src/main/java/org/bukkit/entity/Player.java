// Stand-in for the Bukkit API: a player whose state the console sets.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final PrintStream out;
    private final Set<String> permissions = new HashSet<>();
    // The fields that a console "set" line may change, as text.
    private final Map<String, String> state = new HashMap<>(Map.of("sprinting", "false", "flying", "false",
            "allowFlight", "false", "onGround", "true", "op", "false", "walkSpeed", "0.2", "fallDistance", "0",
            "gameMode", "survival", "velocity", "0", "vehicle", "false"));
    private boolean online = true;

    public Player(String name, PrintStream out) {
        super(new Location(0, 64, 0));
        this.name = name;
        this.out = out;
    }

    public void set(String field, String value) {
        if (field.equals("permission")) permissions.add(value);
        else if (state.containsKey(field) || field.equals("speed")) state.put(field, value);
        else throw new IllegalArgumentException("Unknown field: " + field);
    }

    private boolean is(String field) {
        return Boolean.parseBoolean(state.get(field));
    }

    private float number(String field) {
        return Float.parseFloat(state.get(field));
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public boolean isOp() {
        return is("op");
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Only prints and marks the player offline; Bukkit also fires a PlayerKickEvent.
     */
    public void kickPlayer(String message) {
        out.println(name + " was kicked: " + message);
        online = false;
    }

    public boolean isFlying() {
        return is("flying");
    }

    public boolean getAllowFlight() {
        return is("allowFlight");
    }

    public boolean isSprinting() {
        return is("sprinting");
    }

    public List<PotionEffect> getActivePotionEffects() {
        String speed = state.get("speed");
        return speed == null ? List.of() : List.of(new PotionEffect(PotionEffectType.SPEED, Integer.parseInt(speed)));
    }

    public float getWalkSpeed() {
        return number("walkSpeed");
    }

    public GameMode getGameMode() {
        return GameMode.valueOf(state.get("gameMode").toUpperCase());
    }

    public Entity getVehicle() {
        // A new entity at the player's spot on each call, while Bukkit returns the entity actually
        // ridden.
        return is("vehicle") ? new Entity(getLocation()) : null;
    }

    public boolean isInsideVehicle() {
        return is("vehicle");
    }

    public Location getEyeLocation() {
        // Always 1.62 above the feet, even when sneaking or swimming, unlike Bukkit, where eye
        // height follows the pose.
        return getLocation().add(0, 1.62, 0);
    }

    public boolean isOnGround() {
        return is("onGround");
    }

    public float getFallDistance() {
        return number("fallDistance");
    }

    public Vector getVelocity() {
        return new Vector(number("velocity"), 0, 0);
    }
}
