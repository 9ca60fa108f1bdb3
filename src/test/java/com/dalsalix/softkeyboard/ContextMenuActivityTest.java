/*
 * Builds ContextMenuActivity through its whole lifecycle, hands its context-item handler a menu
 * item with id 2, and checks that the view colorTarget then has a solid blue background.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuActivityTest {
    @Test
    public void colourMenuChangesTheViewBackground() {
        ContextMenuActivity activity = Robolectric.buildActivity(ContextMenuActivity.class).setup().get();
        View target = activity.findViewById(R.id.colorTarget);
        // RoboMenuItem carries only the id, so no context menu is opened and the handler is called
        // directly.
        activity.onContextItemSelected(new RoboMenuItem(2));
        assertEquals(Color.BLUE, ((ColorDrawable) target.getBackground()).getColor());
    }
}
