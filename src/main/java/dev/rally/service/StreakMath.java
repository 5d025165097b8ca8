package dev.rally.service;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Bukkit-free streak arithmetic, kept separate from {@link StreakService} so it can be
 * verified with a plain {@code java -ea} run (see {@link #main}).
 */
public final class StreakMath {

    private StreakMath() {
    }

    /**
     * The streak value a player will have on {@code today}, given their stored streak and
     * the last day they claimed.
     *
     * <p>A claim "continues" the streak when it lands at least one day and at most
     * {@code windowDays} days (clamped to a minimum of 1) after the last claim. The window
     * is the config's {@code streak-reset-hours} divided by 24; anything outside it resets
     * the streak to 1.
     */
    public static int projected(int currentStreak, LocalDate lastClaim, LocalDate today,
                                long windowDays) {
        if (lastClaim == null) {
            return 1;
        }
        // A lastClaim later than today gives a negative count, which falls outside the window and
        // resets the streak to 1.
        long daysSince = ChronoUnit.DAYS.between(lastClaim, today);
        // streak-reset-hours of 36 arrives as 36/24 = 1 day. Anything below 1 is treated as 1, so
        // the very next day always continues.
        long window = Math.max(1, windowDays);
        if (daysSince >= 1 && daysSince <= window) {
            return currentStreak + 1;
        }
        return 1;
    }

    /** Zero-dependency self-check. Run: {@code javac dev/rally/service/StreakMath.java && java -ea dev.rally.service.StreakMath} */
    public static void main(String[] args) {
        LocalDate today = LocalDate.of(2026, 7, 14);

        assert projected(0, null, today, 2) == 1;

        // 2-day window
        assert projected(5, today.minusDays(1), today, 2) == 6;
        assert projected(5, today.minusDays(2), today, 2) == 6;
        assert projected(5, today.minusDays(3), today, 2) == 1;
        // A same-day claim yields 1 here, so callers must reject same-day claims before
        // projecting.
        assert projected(5, today, today, 2) == 1;

        // a 0-day window is clamped to 1: only the very next day continues
        assert projected(3, today.minusDays(1), today, 0) == 4;
        assert projected(3, today.minusDays(2), today, 0) == 1;

        System.out.println("StreakMath self-check passed.");
    }
}
