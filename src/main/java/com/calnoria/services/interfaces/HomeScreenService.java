/*
 * Emits the home screens, wrapped with hash and source flag, through an rx Observable.
 */
package com.calnoria.services.interfaces;

import com.calnoria.services.implementations.responses.HomeScreenResponse;

import rx.Observable;

public interface HomeScreenService {

	Observable<HomeScreenResponse> getHomeScreens();
}
