package ng.jiji.views.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ng.jiji.views.R;
import ng.jiji.views.cells.RetryFooterHolder;
import ng.jiji.views.cells.SimpleTextHolder;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.cells.TypedViewHolder;

/**
 * Adapter positions run through headers, then items, then footers.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderFooterAdapterTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private static final int ITEM_TYPE = 1000;

    private final IItemViewBinder<String, SimpleTextHolder> binder = new IItemViewBinder<String, SimpleTextHolder>() {
        @Override
        public int layoutForItem(String item) {
            return ITEM_TYPE;
        }

        @Override
        public SimpleTextHolder createItemView(int layout, ViewGroup parent, LayoutInflater inflater) {
            return layout == ITEM_TYPE ? new SimpleTextHolder(new TextView(parent.getContext()), layout) : null;
        }

        @Override
        public void bindItem(SimpleTextHolder holder, String item, int position) {
            holder.setText(item);
        }
    };

    private static class Header extends StaticViewHolder {
        Header(View view, int type) {
            super(view, type);
        }
    }

    @Test
    public void positionsCountHeadersThenItemsThenFooters() {
        BindableItemAdapter<String, SimpleTextHolder> adapter = new BindableItemAdapter<>(context, null, binder);
        FrameLayout parent = new FrameLayout(context);
        Header first = new Header(new View(context), 1);
        Header second = new Header(new View(context), 2);
        RetryFooterHolder footer = new RetryFooterHolder(RetryFooterHolder.createView(parent, false), v -> { });
        adapter.addHeader(first);
        adapter.addHeader(second);
        adapter.addFooter(footer);
        adapter.setItems(Arrays.asList("a", "b", "c"));

        assertEquals(6, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        assertEquals(ITEM_TYPE, adapter.getItemViewType(2));
        assertEquals(ITEM_TYPE, adapter.getItemViewType(4));
        assertEquals(RetryFooterHolder.LAYOUT, adapter.getItemViewType(5));

        assertEquals(3, adapter.getAdapterPosition(1));
        assertEquals(-2, adapter.getItemIndex(0));
        assertEquals(4, adapter.getItemPosition("c"));
        assertEquals(1, adapter.getHeaderIndex(Header.class));

        // Items are bound by their index among items.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, ITEM_TYPE);
        adapter.onBindViewHolder(holder, 3);
        assertEquals("b", ((TextView) holder.itemView).getText().toString());

        // Headers and footers are their own prebuilt holders.
        assertSame(second, adapter.onCreateViewHolder(parent, 2));
        assertSame(footer, adapter.onCreateViewHolder(parent, RetryFooterHolder.LAYOUT));

        adapter.removeHeadersOfClass(Header.class);
        assertEquals(4, adapter.getItemCount());
        assertEquals(ITEM_TYPE, adapter.getItemViewType(0));
        assertEquals(RetryFooterHolder.LAYOUT, adapter.getItemViewType(3));

        // a list showing the adapter is told when the footers go
        int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.removeFooters();
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, changes[0]);
    }

    @Test
    public void unknownViewTypeGetsAnEmptyTextCell() {
        BindableItemAdapter<String, SimpleTextHolder> adapter = new BindableItemAdapter<>(context, null, binder);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 77);
        assertEquals(77, ((TypedViewHolder) holder).getViewType());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void retryFooterShowsEitherProgressOrRetryPanel() {
        int[] clicks = {0};
        RetryFooterHolder footer = new RetryFooterHolder(
                RetryFooterHolder.createView(new FrameLayout(context), true), v -> clicks[0]++);
        footer.showLoadingState(true);
        assertEquals(View.VISIBLE, footer.itemView.findViewById(R.id.loading).getVisibility());
        footer.showLoadingState(false);
        footer.showRetryPanel(true);
        assertEquals(View.GONE, footer.itemView.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, footer.itemView.findViewById(R.id.retry_panel).getVisibility());
        footer.itemView.findViewById(R.id.but_retry).performClick();
        assertEquals(1, clicks[0]);
    }
}
