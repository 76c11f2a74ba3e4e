// Stand-in for the Bukkit API.
package org.bukkit;

public final class ChatColor {
    public static final String GREEN = "\u00a7a";
    public static final String RED = "\u00a7c";

    // Turns altChar colour codes into section-sign codes.
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll("\\Q" + altChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
