// Stand-in for the Bukkit server API: the chat colours OPS sends, printed as their § codes.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), DARK_RED('4');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
