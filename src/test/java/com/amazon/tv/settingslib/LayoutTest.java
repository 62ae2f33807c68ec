/*
 * Tests the settings Layout model without an activity. Headers nest rows; onClickNavigate enters a
 * sub-header and goBack returns to the parent with its selection restored. A LayoutGetter expands
 * into rows that are rebuilt on reloadLayoutRows, and refreshView on the getter, or on a switch
 * state inside it, reaches the layout's refresh listener. The builders get null or 1 for their
 * other arguments, so only titles and states matter here.
 */
package com.amazon.tv.settingslib;

import com.amazon.tv.notificationcenter.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LayoutTest extends AppTestBase {

    @Test
    public void navigationEntersHeaderAndGoBackKeepsParentSelection() {
        final Layout.Header sub = header("Sub").add(toggle("B", null)).add(toggle("C", null));
        final Layout.Header top = header("Top").add(toggle("A", null)).add(sub);
        final Layout layout = new Layout().add(top);
        assertEquals("[A, Sub]", titles(layout));

        layout.setSelectedIndex(1);
        // Row 1 is selected and then entered. setParentSelectedIndex(1) records the position in
        // the parent that goBack later restores.
        layout.onClickNavigate(layout.getLayoutRows().get(1));
        layout.setParentSelectedIndex(1);
        assertSame(sub, layout.getHeader());
        assertEquals("[B, C]", titles(layout));
        // The sub-header opens with its first row selected.
        assertEquals(0, layout.getSelectedIndex());

        assertTrue(layout.goBack());
        assertSame(top, layout.getHeader());
        assertEquals("[A, Sub]", titles(layout));
        assertEquals(1, layout.getSelectedIndex());
        // At the top header there is nothing to go back to, so goBack reports false and the layout
        // stays put.
        assertFalse(layout.goBack());
    }

    @Test
    public void getterRowsRefreshAndSelectByTitle() {
        final List<String> names = new ArrayList<>(Arrays.asList("x", "y"));
        final Layout.BooleanGetter state = new Layout.BooleanGetter() {
            @Override
            public boolean get() {
                return true;
            }
        };
        final Layout.LayoutGetter getter = new Layout.LayoutGetter() {
            @Override
            public Layout get() {
                final Layout rows = new Layout();
                for (String name : names) {
                    rows.add(toggle(name, name.equals("x") ? state : null));
                }
                // Every rebuild asks for y, so once the getter expands, the overall selection is
                // index 2 (A=0, x=1, y=2).
                rows.setSelectedByTitle("y");
                return rows;
            }
        };
        final Layout layout = new Layout().add(header("Top").add(toggle("A", null)).add(getter));
        final int[] refreshes = {0};
        layout.setRefreshViewListener(() -> refreshes[0]++);

        assertEquals("[A, x, y]", titles(layout));
        assertEquals(2, layout.getSelectedIndex());
        // Positions count the header's own rows first, so x is at 1. A missing title gives -1.
        assertEquals(1, layout.findItemPosition("x"));
        assertEquals(-1, layout.findItemPosition("z"));
        // A title that is not found resets the selection to 0 rather than leaving it at 2.
        layout.setSelectedByTitle("z");
        assertEquals(0, layout.getSelectedIndex());

        // A switch inside the getter's rows and the getter itself both reach the screen.
        names.add("z");
        state.refreshView();
        getter.refreshView();
        assertEquals(2, refreshes[0]);
        // The added name z appears only after reloadLayoutRows calls the getter again; the
        // refreshView calls alone leave the rows unchanged.
        layout.reloadLayoutRows();
        assertEquals("[A, x, y, z]", titles(layout));
    }

    private static Layout.Header header(String title) {
        return new Layout.Header.Builder(null, null).title(title).build();
    }

    private static Layout.Switch toggle(String title, Layout.BooleanGetter state) {
        final Layout.Switch.Builder builder = new Layout.Switch.Builder(null, 1, null).title(title);
        // switchState is set only when a state getter is given.
        return (state == null ? builder : builder.switchState(state)).build();
    }

    private static String titles(Layout layout) {
        final List<String> titles = new ArrayList<>();
        for (Layout.LayoutRow row : layout.getLayoutRows()) {
            titles.add(row.getTitle());
        }
        return titles.toString();
    }
}
