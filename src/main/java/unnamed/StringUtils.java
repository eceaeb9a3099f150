/*
 * Small null-tolerant string checks, plus helpers that pull a readable file name out of a path.
 */
package unnamed;

import android.net.Uri;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Digits with an optional leading minus. */
    public static boolean isNumber(String text) {
        // An empty string fails, because \d+ needs at least one digit.
        return text != null && text.matches("-?\\d+");
    }

    /** The last segment of a path or URI string: "file:///music/a.mp3" gives "a.mp3". */
    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so +1 makes the whole string the name.
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Undoes %-encoding: "My%20Song.mp3" gives "My Song.mp3". */
    public static String decodeName(String name) {
        return Uri.decode(name);
    }
}
