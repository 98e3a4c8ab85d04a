/*
 * Builds the adapter with one "Name (+code)" entry and checks that getView splits the entry into
 * the title "France" and the sub text "+33". R here is this package's own, so the test also pins
 * the row's view ids.
 */
package com.mingle.listviewfilter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterableAdapterTest {

    @Test
    public void rowSplitsNameAndCallingCodeInTheLayoutOfThePinnedIds() {
        FilterableAdapter adapter = new FilterableAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("France (+33)")));
        // With no view to reuse and no parent, the adapter must inflate a fresh row.
        View row = adapter.getView(0, null, null);
        assertEquals("France", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        assertEquals("+33", ((TextView) row.findViewById(R.id.row_sub_text)).getText().toString());
    }
}
