package api;

import b9.f_2;

import kc.v_2;

import lc.h_2;

import nc.k_2;

/**
 * ApiService paths are bare file names resolved against this base, so its trailing slash must
 * stay.
 */
public final class ApiClient {
    public static ApiService createService() {
        return new v_2.b_2()
                .c("https://www.appserver.example/api/mobileapp/myapi/")
                .a(h_2.d())
                .b(k_2.f())
                .b(mc.a_2.f(new f_2().c().b()))
                .e()
                .b(ApiService.class);
    }
}
