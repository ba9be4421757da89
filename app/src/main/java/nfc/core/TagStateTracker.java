package nfc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached parts of one tag; resetAll() makes each of them read the tag again.
 */
public class TagStateTracker {
    public List<Resettable> items = new ArrayList<>();

    public void add(Resettable item) {
        items.add(item);
    }

    public void resetAll() {
        for (Resettable item : items)
            item.reset();
    }
}
