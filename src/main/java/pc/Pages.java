package pc;

import android.content.Context;

import java.io.IOException;

/**
 * The page images in assets pages/: page N (1-based) is pages/N.png.
 */
final class Pages {

    static int count(Context context) {
        try {
            return context.getAssets().list("pages").length;
        } catch (IOException e) {
            return 0;
        }
    }

    static String path(int position) {
        return "pages/" + (position + 1) + ".png";
    }
}
