package xi.computer.notes;

import android.content.Context;

import m0.b_2;

import n3.o_2;

public class MyApplication extends b_2 {

    private static common.CacheManager cacheManager;



    @Override
    protected void attachBaseContext(Context base) {
        m0.a_2.l(this);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();


         o_2.a(this, new t3.c_2() {
            @Override
            public void a(t3.b_2 initializationStatus) {
            }
        });


        // It is kept in a static field, so one instance lives for the whole process.
        cacheManager = new common.CacheManager(this);




    }





}
