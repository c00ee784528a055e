/*
 * Shows the two mosaic brushes as padded icons and hands the tapped brush's Item to the callback.
 * PinsartMosaicView reads an Item's blur flag to choose between its erasing paint and its
 * picture-painting paint.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.peguin.pinsart.R;

/**
 * The mosaic brushes: the blur, whose strokes show the blurred copy, and the picture, whose strokes
 * paint it back.
 */
public class MosaicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public Callback callback;
    /**
     * A fixed list: the blur brush comes first (index 0, blur 1), then the picture brush (index 1,
     * blur 0), and getItemCount follows its length.
     */
    public Item[] items = {new Item(R.drawable.background_blur, 0, 1), new Item(R.drawable.brush_picture, 1, 0)};

    public MosaicAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView item = new ImageView(this.context);
        item.setPadding(16, 16, 16, 16);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the plain
        // ImageView.
        return new RecyclerView.ViewHolder(item) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The final local is captured by the click lambda, so each row reports the Item it was
        // last bound to.
        final Item item = this.items[position];
        ((ImageView)holder.itemView).setImageResource(item.drawableRes);
        holder.itemView.setOnClickListener(view -> this.callback.onMosaicItemSelected(item));
    }

    /**
     * A brush: its icon, its place in the list, and whether it blurs (1) or paints the picture (0).
     */
    public static class Item {
        public int drawableRes;
        public int index;
        /**
         * PinsartMosaicView compares this with 1; any other value selects painting the picture
         * back.
         */
        public int blur;

        public Item(int drawableRes, int index, int blur) {
            this.drawableRes = drawableRes;
            this.index = index;
            this.blur = blur;
        }
    }

    public static interface Callback {
        public void onMosaicItemSelected(Item item);
    }
}
