package com.jalneria;

import com.mingle.inbox.utils.EmotionIconMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns emoji tags such as ":smile:" into image tags naming the emoji drawable, e.g.
 * &lt;img src="emoji_1f604"&gt;, for Html.fromHtml.
 */
public class EmojiUtils {

    private static Map<String, String> iconMapsSeen;
    private static final HashMap<String, String> drawableNames = new HashMap<String, String>();

    /**
     * The drawable name of a tag, or null when the tag is unknown. The table is read from
     * EmotionIconMap.iconMaps, which is keyed by drawable name once initialMap has run.
     */
    public static synchronized String getDrawableName(String tag) {
        if (iconMapsSeen != EmotionIconMap.iconMaps || drawableNames.isEmpty()) {
            iconMapsSeen = EmotionIconMap.iconMaps;
            drawableNames.clear();
            for (Map.Entry<String, String> entry : iconMapsSeen.entrySet()) {
                if (entry.getKey().startsWith("emoji_")) {
                    drawableNames.put(entry.getValue(), entry.getKey());
                }
            }
        }
        return drawableNames.get(tag);
    }

    /**
     * Replaces every known tag with an image tag and every line break with &lt;br&gt;; unknown
     * tags stay as typed.
     */
    public static String convertTag(String text) {
        StringBuilder result = new StringBuilder();
        int start = 0;
        int open = text.indexOf(':');
        while (open >= 0) {
            int close = text.indexOf(':', open + 1);
            if (close < 0) {
                break;
            }
            String name = getDrawableName(text.substring(open, close + 1));
            if (name != null) {
                result.append(text, start, open).append("<img src=\"").append(name).append("\">");
                start = close + 1;
                open = text.indexOf(':', start);
            } else {
                open = close;
            }
        }
        result.append(text.substring(start));
        return result.toString().replace("\n", "<br>");
    }
}
