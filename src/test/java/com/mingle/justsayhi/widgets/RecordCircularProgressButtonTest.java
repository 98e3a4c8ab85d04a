/*
 * Exposes the button's mState through a same-package subclass, to check how setProgress drives it.
 * Before layout, the button has no size and setProgress(0) leaves it IDLE. After a 200 by 200
 * layout, setProgress(0) turns it into the PROGRESS ring. Going to 40 and back to 0 must keep it
 * there.
 */
package com.mingle.justsayhi.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordCircularProgressButtonTest {

    /** Reads the state that the button's setProgress drives. */
    static class Probe extends RecordCircularProgressButton {
        Probe(Context context) {
            super(context);
        }

        State state() {
            return mState;
        }
    }

    @Test
    public void progressTurnsTheButtonIntoTheRingOnlyOnceLaidOut() {
        Probe button = new Probe(RuntimeEnvironment.getApplication());
        button.setProgress(0);
        assertEquals(Probe.State.IDLE, button.state());
        button.layout(0, 0, 200, 200);
        button.setProgress(0);
        assertEquals(Probe.State.PROGRESS, button.state());
        button.setProgress(40);
        button.setProgress(0);
        assertEquals(Probe.State.PROGRESS, button.state());
    }
}
