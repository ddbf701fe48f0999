package com.dalvevio.widget.keyboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji table of the chat keyboard: the Unicode emoticons (U+1F600 to U+1F64F), built once at start.
 */
public class EmojiManager {

    private static final List<String> emojis = new ArrayList<>();

    public static synchronized void init(Context context) {
        if (!emojis.isEmpty()) {
            return;
        }
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            emojis.add(new String(Character.toChars(codePoint)));
        }
    }
}
