package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.main.RecordSamplesActivity;
import com.my.ldnpy.ui.main.TextSamplesActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Native graphics mode makes views lay out and draw as on a device, which the screens taken with
 * AppDriver.shoot depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SamplesTest {
    private BackendServer backend;

    /**
     * Each test gets a fresh backend, started before it and stopped after it.
     */
    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        AppDriver.servedLengths();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void textSamplesListTheDemosAndOnePlays() throws Exception {
        HomeActivity home = AppDriver.home();
        // A demo work on Home plays the file the backend serves.
        ExpandableListView works = home.findViewById(R.id.exp_list);
        // Child (0, 2) below needs group 0 to have at least three children, so the test waits for
        // more than one row first.
        AppDriver.await(() -> works.getCount() > 1);
        // The row is built straight from the adapter with no view to reuse, so it does not need to
        // be on screen.
        View demo = works.getExpandableListAdapter().getChildView(0, 2, false, null, works);
        assertEquals("店铺开业通知", ((TextView) demo.findViewById(R.id.work_name)).getText().toString());
        demo.findViewById(R.id.arr).performClick();
        AppDriver.playsServed("dub/demo/demo3.mp3");
        open(home, "更多示例");
        TextSamplesActivity samples = AppDriver.next(TextSamplesActivity.class);
        ListView list = samples.findViewById(R.id.work_list);
        // The samples list is not awaited; this 100 ms idle is what lets it fill before its rows
        // are counted and read.
        AppDriver.idle(Duration.ofMillis(100));
        assertTrue(list.getCount() >= 2);
        list.getChildAt(0).findViewById(R.id.share).performClick();
        AppDriver.playsServed("dub/demo/demo1.mp3");
        AppDriver.await(() -> MediaPlayerManager.getInstance().isPlaying());
        assertTrue(AppDriver.shoot(samples, "samples-text").contains("发音人"));
    }

    @Test
    public void recordSamplesListTheServersAndOnePlays() throws Exception {
        RecordSamplesActivity samples = openRecordSamples();
        ListView list = samples.findViewById(R.id.text_samples_list);
        View row = list.getChildAt(0);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.hint).getVisibility());
        // the loading dialog closes once the sample has started
        AppDriver.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        AppDriver.shoot(samples, "samples-record");
    }

    @Test
    public void tappingThePlayingRecordSampleAgainStopsIt() throws Exception {
        RecordSamplesActivity samples = openRecordSamples();
        ListView list = samples.findViewById(R.id.text_samples_list);
        View row = list.getChildAt(0);
        row.performClick();
        AppDriver.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A second click on the row that is playing stops it and hides its hint again.
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.hint).getVisibility());
    }

    private static RecordSamplesActivity openRecordSamples() throws Exception {
        HomeActivity home = AppDriver.home();
        open(home, "更多成品");
        RecordSamplesActivity samples = AppDriver.next(RecordSamplesActivity.class);
        ListView list = samples.findViewById(R.id.text_samples_list);
        // the server's first type: four samples, then the footer
        AppDriver.await(() -> list.getCount() == 5 && list.getChildCount() == 5);
        assertEquals("超市开业促销", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertFalse(((TextView) list.getChildAt(1).findViewById(R.id.size)).getText().toString().isEmpty());
        return samples;
    }

    /** Clicks the home list's entry with this text, once it is shown. */
    private static void open(HomeActivity home, String text) throws Exception {
        ListView list = home.findViewById(R.id.exp_list);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found view out of the await.
        View[] entry = new View[1];
        AppDriver.await(() -> {
            // Scrolling on every poll brings the entry on screen, because find skips views that
            // are not shown.
            list.setSelection(list.getCount() - 1); // the entry is the last row of its group
            return (entry[0] = find(home.getWindow().getDecorView(), text)) != null;
        });
        entry[0].performClick();
    }

    private static View find(View view, String text) {
        // Hidden views prune their whole subtree. The first match in depth-first order wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
