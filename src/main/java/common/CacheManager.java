package common;

import android.content.Context;

/**
 * Created once by MyApplication for the whole process.
 */
public class CacheManager {
    public CacheManager(Context context) {
    }
}
