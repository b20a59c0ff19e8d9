/*
 * Orders RecordItems by itemId from smallest to largest using Long.compare.
 */
package app.core.model;

import java.util.Comparator;

public class IdAscComparator implements Comparator<RecordItem> {

    @Override
    public int compare(RecordItem x, RecordItem y) {
        //默认从小到大排序
        return Long.compare(x.getItemId(), y.getItemId());
    }

}
