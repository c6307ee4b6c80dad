/* Stand-in for the sticky-headers library's StickyHeaderDecoration. */
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small replacement that draws the adapter's headers over the list. The first item of each group
 * of items with one header id keeps the header's height free above it, and the header is drawn
 * there; the header of the first visible item sticks to the top of the list until the next group's
 * header pushes it up. Headers are made and bound through the adapter once per id and cached until
 * clearHeaderCache().
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();
    /** Headers of the last draw, in drawing order, with where they were drawn. */
    private final List<View> drawnHeaders = new ArrayList<>();
    private final List<RectF> drawnBounds = new ArrayList<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearHeaderCache() {
        headerCache.clear();
    }

    /**
     * The header drawn under the point (in the list's coordinates), or null.
     */
    public View findHeaderViewUnder(float x, float y) {
        for (int i = drawnHeaders.size() - 1; i >= 0; i--) {
            if (drawnBounds.get(i).contains(x, y)) {
                return drawnHeaders.get(i);
            }
        }
        return null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = getHeader(parent, position, adapter.getHeaderId(position)).itemView.getHeight();
        }
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawnHeaders.clear();
        drawnBounds.clear();
        int count = parent.getChildCount();
        boolean first = true;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            boolean startsGroup = startsGroup(position);
            if (first || startsGroup) {
                View header = getHeader(parent, position, headerId).itemView;
                int top = (int) child.getY() - header.getHeight();
                if (first) {
                    if (!startsGroup || top < 0) {
                        top = 0;
                    }
                    top = pushedUp(parent, i, headerId, top, header.getHeight());
                }
                int left = child.getLeft();
                canvas.save();
                canvas.translate(left, top);
                header.draw(canvas);
                canvas.restore();
                drawnHeaders.add(header);
                drawnBounds.add(new RectF(left, top, left + header.getWidth(), top + header.getHeight()));
                first = false;
            }
        }
    }

    /**
     * The sticky header's top, moved up when the next group's header, drawn above its first item,
     * comes within its height.
     */
    private int pushedUp(RecyclerView parent, int index, long headerId, int top, int height) {
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View next = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(next);
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) != headerId) {
                View nextHeader = getHeader(parent, position, adapter.getHeaderId(position)).itemView;
                return Math.min(top, (int) next.getY() - nextHeader.getHeight() - height);
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position, long headerId) {
        RecyclerView.ViewHolder holder = headerCache.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int widthSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
            int heightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED),
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerCache.put(headerId, holder);
        }
        return holder;
    }
}
