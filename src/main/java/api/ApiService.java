package api;

import kc.b_2;

import oc.f_2;

import model.AdConfigResponse;
import model.HomeResponse;
import model.LinksResponse;

/**
 * Each call fetches a static JSON file under the client's base URL.
 */
public interface ApiService {

    @f_2("xiapp.json")
    b_2<HomeResponse> getAppInfo();

    @f_2("xilinks.json")
    b_2<AdConfigResponse> getLinks();

    @f_2("xiapplist.json")
    b_2<LinksResponse> getAppList();


}
