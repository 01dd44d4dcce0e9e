// Stand-in for the Bukkit server API.
package org.bukkit.util;

import java.util.Collection;
import java.util.Locale;

public final class StringUtil {
    private StringUtil() {}

    /** Adds to collection each original that starts with token, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String original : originals) {
            if (original.toLowerCase(Locale.ROOT).startsWith(token.toLowerCase(Locale.ROOT))) collection.add(original);
        }
        return collection;
    }
}
