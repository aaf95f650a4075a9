package com.free.fastvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.function.Supplier;

final class TestUtil {

    /** Runs the main looper until value gives a result, while the app's own threads work. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Taps bottom-bar tab i (0 Home, 1 IG, 2 TT, 3 FB) and returns the fragment it shows. */
    static Fragment tab(DownloadLinkActivity activity, int i) {
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Pastes link into the tab's text box and taps its button. */
    static void submit(Fragment tab, String link) {
        View view = tab.requireView();
        ((EditText) view.findViewById(R.id.dsrlink)).setText(link);
        view.findViewById(R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
