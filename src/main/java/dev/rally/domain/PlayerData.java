package dev.rally.domain;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** A player's streaks, last claim, paid milestones and play time. */
public final class PlayerData {

    private final UUID uniqueId;
    /**
     * Holds milestone hours, so each milestone is paid at most once.
     */
    private final Set<Integer> claimedMilestones = new HashSet<>();
    private int currentStreak;
    private int highestStreak;
    private LocalDate lastClaimDate;
    private long playtimeSeconds;
    /**
     * Epoch milliseconds of the running session start. 0 means no session is running.
     */
    private long sessionStart;

    public PlayerData(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public int getCurrentStreak() {
        return currentStreak;
    }

    /** Sets the streak, raising the best streak when it is passed. */
    public void setCurrentStreak(int currentStreak) {
        this.currentStreak = currentStreak;
        // Only raises the best streak. Lowering or resetting the current streak keeps it.
        highestStreak = Math.max(highestStreak, currentStreak);
    }

    public int getHighestStreak() {
        return highestStreak;
    }

    public void setHighestStreak(int highestStreak) {
        // Unlike setCurrentStreak, this can lower the best streak.
        this.highestStreak = highestStreak;
    }

    public LocalDate getLastClaimDate() {
        return lastClaimDate;
    }

    public void setLastClaimDate(LocalDate lastClaimDate) {
        this.lastClaimDate = lastClaimDate;
    }

    /** Hours of the milestones already paid. */
    public Set<Integer> getClaimedMilestones() {
        return claimedMilestones;
    }

    public void setPlaytimeSeconds(long playtimeSeconds) {
        this.playtimeSeconds = playtimeSeconds;
    }

    public void startSession(long now) {
        sessionStart = now;
    }

    /** Adds the running session to the stored play time and ends it. */
    public void flushSession(long now) {
        playtimeSeconds = getTotalPlaytimeSeconds(now);
        // Cleared so a second flush does not count the same session twice.
        sessionStart = 0L;
    }

    /** Stored play time plus the running session, if any. */
    public long getTotalPlaytimeSeconds(long now) {
        // For example, 3600 stored seconds plus a session started 90,000 ms ago gives 3690.
        return playtimeSeconds + (sessionStart > 0L ? (now - sessionStart) / 1000L : 0L);
    }
}
