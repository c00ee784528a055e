/*
 * Lists the eight mirror layouts as plain white text rows. Each row gets a MirrorListener at bind
 * time, and the listener passes the tapped row's position to the callback.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The mirror layouts to choose from: the six 2D squares, then the two 3D squares.
 */
public class MirrorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public Callback callback;

    public MirrorAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return 8;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView item = new TextView(this.context);
        item.setTextColor(Color.WHITE);
        item.setPadding(24, 24, 24, 24);
        // RecyclerView.ViewHolder is abstract, so this empty anonymous subclass is what lets a
        // bare TextView serve as a row.
        return new RecyclerView.ViewHolder(item) {};
    }

    /**
     * Positions 0 to 5 read "2D 1" to "2D 6", and positions 6 and 7 read "3D 1" and "3D 2"; for
     * example, position 7 gives 7 - 5 = 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView)holder.itemView).setText(position < 6 ? "2D " + (position + 1) : "3D " + (position - 5));
        holder.itemView.setOnClickListener(new MirrorListener(this.callback, position));
    }

    /**
     * Extends the listener's callback so the adapter's own callback can be handed straight to each
     * MirrorListener.
     */
    public static interface Callback extends MirrorListener.Callback {
    }
}
