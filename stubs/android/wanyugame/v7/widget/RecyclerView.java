// Stand-in for the support library's RecyclerView (relocated to android.wanyugame.v7): a plain vertical list that
// creates and binds one view holder per adapter item and stacks their views in a LinearLayout; no recycling.
package android.wanyugame.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private final List<ItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    /**
     * The manager is ignored, and rows are always stacked vertically whatever is passed.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        populate();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        populate();
    }

    @SuppressWarnings("unchecked")
    void populate() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets a new holder of view type 0, while the support library asks
            // getItemViewType and reuses holders.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, holder.itemView, this);
            }
            LayoutParams params = holder.itemView.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) holder.itemView.getLayoutParams() : generateDefaultLayoutParams();
            params.setMargins(params.leftMargin + offsets.left, params.topMargin + offsets.top,
                    params.rightMargin + offsets.right, params.bottomMargin + offsets.bottom);
            addView(holder.itemView, params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.populate();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        }

        public void onDraw(Canvas canvas, RecyclerView parent) {
        }
    }
}
