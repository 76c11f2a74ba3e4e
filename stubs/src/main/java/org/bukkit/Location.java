// Stand-in for the Bukkit API.
package org.bukkit;

public class Location {
    private double x;
    private double y;
    private double z;

    /**
     * Takes no world, unlike Bukkit's Location, so distance never checks worlds.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    // Moves this location and returns it.
    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location clone() {
        return new Location(x, y, z);
    }

    public double distance(Location other) {
        return Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2) + Math.pow(z - other.z, 2));
    }
}
