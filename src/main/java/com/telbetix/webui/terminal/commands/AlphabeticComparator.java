/*
 * Orders files by their last-modified time, newest first. It compares the decimal text of each
 * timestamp as strings, not as numbers.
 */
package com.telbetix.webui.terminal.commands;

import java.io.File;
import java.util.Comparator;

/**
 * The Alphabetic comparator based on last modified parameter
 *
 */
class AlphabeticComparator implements Comparator {
    /**
     * Compares o2 against o1, so the order is descending: 1200 before 1100. Both arguments must be
     * File objects, or the cast throws ClassCastException.
     */
    public int compare(java.lang.Object o1, java.lang.Object o2) {
        String str1 = String.valueOf(((File) o1).lastModified());
        String str2 = String.valueOf(((File) o2).lastModified());
        return (str2.toLowerCase().compareTo(str1.toLowerCase()));
    }
}
