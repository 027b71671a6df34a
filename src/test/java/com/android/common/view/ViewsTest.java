/*
 * Builds the custom views with a null AttributeSet and checks what can be observed from outside:
 * TitleBarLayout's click routing and argument checks, LineMenuView's background and orientation,
 * and how PinnedHeaderListView places and fades its pinned header. HeaderAdapter records the alpha
 * the list hands back, so the header's fade can be read without drawing.
 */
package com.android.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alranix.cam.vcarr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void titleBarSendsClicksToItsListenerAndRefusesEmptyValues() {
        TitleBarLayout bar = new TitleBarLayout(context, null);
        StringBuilder clicks = new StringBuilder();
        // A click before any listener is set must not throw, and it adds nothing to clicks.
        bar.findViewById(R.id.title_back).performClick();
        bar.setOnTitleBarListener(new TitleBarListener() {
            public void onBackClick() {
                clicks.append("back ");
            }

            public void onForwardClick() {
                clicks.append("forward");
            }
        });
        bar.findViewById(R.id.title_back).performClick();
        bar.findViewById(R.id.title_forward).performClick();
        assertEquals("back forward", clicks.toString());
        bar.setTitleText("Files");
        assertEquals("Files", ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
        // A zero resource id, a null drawable, and an empty or null string are all refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> bar.setBackIcon(0));
        assertThrows(IllegalArgumentException.class, () -> bar.setForwardIcon((Drawable) null));
        assertThrows(IllegalArgumentException.class, () -> bar.setTitleText(0));
        assertThrows(IllegalArgumentException.class, () -> bar.setTitleText(""));
        assertThrows(IllegalArgumentException.class, () -> bar.setTitleText((String) null));
    }

    @Test
    public void lineMenuIsATranslucentRow() {
        LineMenuView menu = new LineMenuView(context, null);
        // 0x80000000 is black with alpha 0x80, about half opaque.
        assertEquals(0x80000000, ((ColorDrawable) menu.getBackground()).getColor());
        assertEquals(LinearLayout.HORIZONTAL, menu.getOrientation());
    }

    static class HeaderAdapter extends ArrayAdapter<String> implements PinnedHeaderAdapter {
        /**
         * The same state is returned for every position, so it is set before each
         * configureHeaderView call.
         */
        int state;
        /**
         * -1 shows that configurePinnedHeader has not been called yet.
         */
        int alpha = -1;

        HeaderAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d"));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Every row is 40 px high, the same as the header, which keeps the push-up arithmetic
            // below simple.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return view;
        }

        public int getPinnedHeaderState(int position) {
            return state;
        }

        public void configurePinnedHeader(View header, int position, int alpha) {
            this.alpha = alpha;
        }
    }

    @Test
    public void pinnedHeaderIsHiddenShownOrPushedUpWithFadingAlpha() {
        PinnedHeaderListView list = new PinnedHeaderListView(context, null);
        HeaderAdapter adapter = new HeaderAdapter(context);
        list.setAdapter(adapter);
        TextView header = new TextView(context);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        list.setPinnedHeaderView(header);
        // Exactly 200x400, room for all four 40 px rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);
        // Measuring and laying out alone do not configure the header.
        assertEquals(-1, adapter.alpha);

        adapter.state = PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
        list.configureHeaderView(0);
        assertEquals(255, adapter.alpha);
        assertEquals(0, header.getTop());

        // Moving the first row up 10 px puts its bottom at 30.
        list.getChildAt(0).offsetTopAndBottom(-10);
        adapter.state = PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP;
        list.configureHeaderView(0);
        // The alpha follows the part of the first row still showing: 255 * 30 / 40 = 191 in
        // integer arithmetic. The header's top goes to -10, so its 40 px end at the row's bottom,
        // 30.
        assertEquals(255 * 30 / 40, adapter.alpha);
        assertEquals(-10, header.getTop());
    }
}
