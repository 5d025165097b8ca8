// Stands in for Paper's Registry: sounds looked up by their key.
package org.bukkit;

import java.util.Arrays;

public interface Registry<T> {
    Registry<Sound> SOUNDS = key -> Arrays.stream(Sound.values())
            .filter(sound -> sound.getKey().equals(key)).findFirst().orElse(null);

    T get(NamespacedKey key);
}
