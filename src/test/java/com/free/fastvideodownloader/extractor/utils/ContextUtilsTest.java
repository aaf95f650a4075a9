/*
 * Robolectric test that ContextUtils.CopytoClip, once init has been given the application, puts
 * the text on the system clipboard as the first item of the primary clip and shows a "Copied"
 * toast.
 */
package com.free.fastvideodownloader.extractor.utils;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilsTest {

    @Test
    public void copiesTextToTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        ContextUtils.init(context);
        ContextUtils.CopytoClip("https://youtu.be/abcdefghijk");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://youtu.be/abcdefghijk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }
}
