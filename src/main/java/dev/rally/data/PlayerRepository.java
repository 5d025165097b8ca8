/*
 * Keeps each player's data in a concurrent map keyed by UUID, reading it from that player's YAML
 * file the first time it is requested and writing it back on save. loadPlayer only fills the
 * cache. No method here removes an entry, so saveAll writes every player loaded since startup.
 * Play time is saved as the stored total plus any running session, without ending that session.
 */
package dev.rally.data;

import dev.rally.domain.PlayerData;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

/** Player data, one YAML file per player named by UUID. */
public final class PlayerRepository {

    private final File folder;
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public PlayerRepository(File folder) {
        this.folder = folder;
    }

    public void loadPlayer(UUID uuid) {
        get(uuid);
    }

    /** The player's data, loaded from disk or created on first use. */
    public PlayerData get(UUID uuid) {
        // computeIfAbsent calls read only for an absent UUID; when the file is missing, the empty
        // configuration makes every field take its default.
        return players.computeIfAbsent(uuid, this::read);
    }

    public void saveAll() {
        for (PlayerData data : players.values()) savePlayer(data);
    }

    public void savePlayer(PlayerData data) {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("current-streak", data.getCurrentStreak());
        yaml.set("highest-streak", data.getHighestStreak());
        yaml.set("last-claim", data.getLastClaimDate() == null ? null : data.getLastClaimDate().toString());
        // The running session is counted in the saved total but stays open, so a later
        // flushSession still measures from the same start.
        yaml.set("playtime-seconds", data.getTotalPlaytimeSeconds(System.currentTimeMillis()));
        // The set is copied to a list because YAML stores lists, and read loads it back with
        // getIntegerList.
        yaml.set("claimed-milestones", new ArrayList<>(data.getClaimedMilestones()));
        try {
            yaml.save(file(data.getUniqueId()));
        } catch (IOException e) {
            // The failure is rethrown unchecked, so saveAll stops at the first file that cannot be
            // written and players after it are not saved.
            throw new UncheckedIOException(e);
        }
    }

    private PlayerData read(UUID uuid) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file(uuid));
        PlayerData data = new PlayerData(uuid);
        data.setCurrentStreak(yaml.getInt("current-streak", 0));
        // setCurrentStreak has already raised the highest streak to the current one; taking the
        // max keeps that value when the stored highest is lower or missing, for example current 5
        // with no highest gives 5.
        data.setHighestStreak(Math.max(data.getHighestStreak(), yaml.getInt("highest-streak", 0)));
        String lastClaim = yaml.getString("last-claim", null);
        // The date is parsed from the ISO text that savePlayer writes with toString.
        data.setLastClaimDate(lastClaim == null ? null : LocalDate.parse(lastClaim));
        data.setPlaytimeSeconds(yaml.getLong("playtime-seconds", 0L));
        data.getClaimedMilestones().addAll(yaml.getIntegerList("claimed-milestones"));
        return data;
    }

    private File file(UUID uuid) {
        return new File(folder, uuid + ".yml");
    }
}
