package org.syroto.daily.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.syroto.daily.R;
import org.syroto.daily.model.Category;

/**
 * Rows: the my header (view type 0), my cells (1), the other header (2), other cells (3). A tap
 * moves a cell to the other list; a long press on a my cell starts a drag. Edits change the lists
 * it was given.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ItemTouchHelper touchHelper;
    private final List<Category> my;
    private final List<Category> other;

    public CategoryAdapter(Activity activity, ItemTouchHelper touchHelper, List<Category> my, List<Category> other) {
        this.activity = activity;
        this.touchHelper = touchHelper;
        this.my = my;
        this.other = other;
    }

    @Override
    public int getItemCount() {
        return my.size() + other.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        if (position <= my.size()) return 1;
        if (position == my.size() + 1) return 2;
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean header = viewType == 0 || viewType == 2;
        View view = LayoutInflater.from(activity).inflate(
                header ? R.layout.item_category_header : R.layout.item_category_cell, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        if (!header) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToOtherList(holder.getAdapterPosition());
                }
            });
        }
        if (viewType == 1) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    touchHelper.startDrag(holder);
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        switch (getItemViewType(position)) {
            case 0:
                text.setText(R.string.category_my);
                break;
            case 1:
                text.setText(my.get(position - 1).name);
                break;
            case 2:
                text.setText(R.string.category_other);
                break;
            default:
                text.setText(other.get(position - my.size() - 2).name);
                break;
        }
    }

    /**
     * A my cell goes to the front of the other list, an other cell to the end of the my list. The
     * moved row is also marked changed, so it gets a holder of its new view type.
     */
    private void moveToOtherList(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        int to;
        if (position <= my.size()) {
            other.add(0, my.remove(position - 1));
            to = my.size() + 2;
        } else {
            my.add(other.remove(position - my.size() - 2));
            to = my.size();
        }
        notifyItemMoved(position, to);
        notifyItemChanged(to);
    }

    /**
     * Moves the my cell at adapter position from to adapter position to.
     */
    void moveMy(int from, int to) {
        my.add(to - 1, my.remove(from - 1));
        notifyItemMoved(from, to);
    }
}
