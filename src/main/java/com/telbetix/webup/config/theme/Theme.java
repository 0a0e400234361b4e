/*
 * Lists the built-in UI themes, each bound to its stylesheet file name, and tells whether a given
 * stylesheet name falls outside that set.
 */
package com.telbetix.webup.config.theme;

import java.util.Arrays;

public enum Theme {
    BUBBLES("bubblesTheme.css"),
    COBALT("cobaltTheme.css"),
    DARK("darkTheme.css"),
    DEFAULT("defaultTheme.css"),
    FLAMINGO("flamingoTheme.css"),
    GRAPHITE("graphiteTheme.css"),
    KETCHUP("ketchupTheme.css"),
    OBSIDIAN("obsidianTheme.css"),
    OCEAN("oceanTheme.css"),
    PRINT("printTheme.css"),
    RAJ("rajTheme.css"),
    RED("redTheme.css"),
    SAPPHIRE("sapphireTheme.css"),
    TELBETIX("telbetixTheme.css"),
    TEAL("tealTheme.css"),
    WILDLIFE("wildlifeTheme.css");

    final String fileName;

    /**
     * Returns true when the argument equals no built-in file name. Matching is exact and
     * case-sensitive, so "darkTheme.css" gives false, while "dark" or null gives true.
     */
    public static boolean isCustomTheme(String theme) {
        return Arrays.stream(Theme.values()).map(Theme::getFileName).noneMatch(fileName -> fileName.equals(theme));
    }

    Theme(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
