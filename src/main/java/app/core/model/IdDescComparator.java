/*
 * Orders RecordItems by itemId from largest to smallest by swapping the arguments to Long.compare.
 */
package app.core.model;

import java.util.Comparator;

public class IdDescComparator implements Comparator<RecordItem> {

    @Override
    public int compare(RecordItem x, RecordItem y) {
        return Long.compare(y.getItemId(), x.getItemId());
    }

}
