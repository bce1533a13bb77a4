/*
 * Declares three GET endpoints, each a JSON file resolved against the base URL that ApiClient
 * sets, and each returning a Retrofit Call of its response model.
 */
package api;

import retrofit2.Call;

import retrofit2.http.GET;

import models.AdConfigResponse;
import models.HomeResponse;
import models.LinksResponse;

public interface ApiService {

    @GET("xiapp.json")
    Call<HomeResponse> getHomeItems();

    @GET("xilinks.json")
    Call<AdConfigResponse> getAdConfig();

    @GET("xiapplist.json")
    Call<LinksResponse> getLinks();


}
