/*
 * Callback that gets a city-list result: request id, error text, sort flag and cities.
 */
package com.gardedor.define.presenter.city;

import com.gardedor.define.bean.City;

import java.util.List;

public interface CityListener {

    public void onCitiesLoaded(int request_id, String error, boolean sort, List<City> list);

}
