/*
 * Sorts RecordItems by status first, breaking ties with Long.compare on itemId.
 */
package app.core.model;

import java.util.Comparator;

public class StatusThenIdComparator implements Comparator<RecordItem> {

    @Override
    public int compare(RecordItem x, RecordItem y) {
        // higher status first, then ascending id
        if (x.getStatus() == y.getStatus()) {
            return Long.compare(x.getItemId(), y.getItemId());
        } else {
            // Subtracting x from y puts the larger status first: x=2, y=5 gives 3, so y sorts
            // ahead.
            return y.getStatus() - x.getStatus();
        }
    }

}
