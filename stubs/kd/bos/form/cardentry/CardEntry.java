package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

/** Stand-in for the platform's card entry: an entry grid whose rows are cards; keeps which child of which card is visible. */
public class CardEntry extends EntryGrid {

    private final Map<String, Boolean> childVisible = new HashMap<>();

    public CardEntry(String key) {
        super(key);
    }

    public void setChildVisible(boolean visible, int row, String[] keys) {
        for (String key : keys) {
            childVisible.put(key + "#" + row, visible);
        }
    }

    /** Whether the code last made the child visible in the card of the row; null when it never said. */
    public Boolean isChildVisible(String key, int row) {
        return childVisible.get(key + "#" + row);
    }
}
