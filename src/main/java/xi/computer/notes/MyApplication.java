/*
 * Application subclass that installs multidex support and starts the Mobile Ads SDK once per
 * process, with a listener that ignores the result. It also keeps a static CacheManager built from
 * the application.
 */
package xi.computer.notes;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import androidx.multidex.MultiDex;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends MultiDexApplication {

    private static common.CacheManager cacheManager;



    @Override
    protected void attachBaseContext(Context base) {
        // Installing here, before onCreate, lets classes from secondary dex files load during
        // startup.
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();


         MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        cacheManager = new common.CacheManager(this);




    }





}
