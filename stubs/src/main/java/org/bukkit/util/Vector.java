// Stand-in for the Bukkit API.
package org.bukkit.util;

public class Vector {
    private final double length;

    /**
     * Stores only the length, not the components.
     */
    public Vector(double x, double y, double z) {
        length = Math.sqrt(x * x + y * y + z * z);
    }

    public double length() {
        return length;
    }
}
