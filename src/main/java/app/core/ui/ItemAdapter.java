/*
 * Backs a RecyclerView with a plain list held in items. onCreateViewHolder inflates layoutId for
 * every cell and attaches one click handler per cell, and onBindViewHolder passes each position's
 * item to the subclass's bind. The list-changing methods call no notify method, so the caller must
 * notify RecyclerView after changing items.
 */
package app.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over its own list of items, one cell layout each. A tap on a cell is
 * reported with the cell's current position and item.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ClickListener<T> {
        void onItemClick(ItemAdapter itemAdapter, RecyclerView.ViewHolder holder, int index, T item);
    }

    public Context context;
    public int layoutId;
    public List<T> items = new ArrayList<>();
    public ClickListener<T> clickListener;

    public ItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Shows item in the cell view.
     */
    public abstract void bind(View view, T item);

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(List<T> list) {
        items.addAll(list);
    }

    public void clearItems() {
        items.clear();
    }

    public void removeItemAt(int index) {
        items.remove(index);
    }

    public void setClickListener(ClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
        // holder; bind reaches the views through holder.itemView.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> {
            // The position is read when the click happens, so it reflects removals made since the
            // cell was created. It is -1 when the holder is no longer in the adapter, and the item
            // passed is then null.
            int index = holder.getAdapterPosition();
            if (clickListener != null) {
                clickListener.onItemClick(this, holder, index, index < 0 ? null : items.get(index));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, items.get(position));
    }
}
