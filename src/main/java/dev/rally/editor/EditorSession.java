package dev.rally.editor;

import java.util.List;
import java.util.Map;

/** One admin's working copy of the daily rewards and playtime milestones. */
public final class EditorSession {

    public enum Section { DAILY, PLAYTIME }

    private final List<Map<String, Object>> daily;
    private final List<Map<String, Object>> playtime;

    /**
     * The lists are kept by reference, so every edit through the menus changes them directly.
     */
    public EditorSession(List<Map<String, Object>> daily, List<Map<String, Object>> playtime) {
        this.daily = daily;
        this.playtime = playtime;
    }

    public List<Map<String, Object>> entries(Section section) {
        return section == Section.DAILY ? daily : playtime;
    }

    /** The entry at {@code index}, or null when out of range. */
    public Map<String, Object> entry(Section section, int index) {
        List<Map<String, Object>> entries = entries(section);
        // Returns null rather than throwing, so a stale index, such as one used after a delete, is
        // harmless to look up.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public int size(Section section) {
        return entries(section).size();
    }

    /**
     * Returns only the daily list. Milestones are reached through entries(PLAYTIME).
     */
    public List<Map<String, Object>> rewards() {
        return daily;
    }
}
