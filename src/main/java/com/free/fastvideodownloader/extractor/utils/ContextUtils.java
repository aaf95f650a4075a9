/*
 * Holds one Context in a static field set by init and uses it to put plain text on the system
 * clipboard and show a short "Copied" toast. init must run before CopytoClip, which reads that
 * field.
 */
package com.free.fastvideodownloader.extractor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ContextUtils {
 public static Context context;
    public static void init(Context context){
        ContextUtils.context = context;
    }

    public static void CopytoClip(String text){
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clipboard", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();

    }

}
