/*
 * Turns MiniMessage markup into Adventure components with italics off by default; the list method
 * converts each line in order the same way.
 */
package dev.rally.util;

import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class Text {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Text() {
    }

    /** Parses MiniMessage markup into an Adventure {@link Component}, defaulting italics OFF. */
    public static Component of(String miniMessage) {
        // Italic is forced off only where the parsed markup left it unset, so an explicit italic
        // tag still applies.
        return MM.deserialize(miniMessage)
                .decorationIfAbsent(TextDecoration.ITALIC,
                        TextDecoration.State.FALSE);
    }

    public static List<Component> list(List<String> lines) {
        return lines.stream().map(Text::of).collect(Collectors.toList());
    }
}
