/*
 * Supplies the app configuration through one shared observable, combining a copy held in memory
 * and in config storage with network fetches. getConfiguration hands out a single observable built
 * on ConfigurationAndProcessOnSubscribe. That class takes the first response from
 * ConfigurationOnSubscribe, waits until every required zip resource in it has loaded, updates the
 * zip URL mapping, and only then emits the response and completes. ConfigurationOnSubscribe loads
 * the stored copy when memory is empty. It serves that copy while the last network check is under
 * 15 minutes old, and otherwise asks the endpoint with the stored etag and saves changed results.
 * The cached configuration, its headers and the last check time are fields shared by both inner
 * classes and the network callbacks.
 */
package com.calnoria.services.implementations;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.requests.ConfigurationRequest;
import com.calnoria.services.implementations.responses.ConfigurationResponse;
import com.calnoria.services.implementations.responses.StatusResponse;
import com.calnoria.services.interfaces.ConfigService;
import com.calnoria.services.interfaces.CustomApplication;
import com.calnoria.services.interfaces.ResourceService;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.storage.StorageObject;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.JsonHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.FuncN;

/**
 * {@link ConfigService} implementation.
 */
public class ConfigServiceImpl extends BaseServiceImpl implements ConfigService {

	/**
	 * Names of the shared preferences file and the key that stores the endpoint last used.
	 */
	private static final String CONFIG_PRRFERENCES = "CONFIG_PRRFERENCES";
	private static final String CONFIG_ENDPOINT = "CONFIG_ENDPOINT";

	private String endpoint;

	private Observable<ConfigurationResponse> configurationObservable;

	/**
	 * Response headers stored with the configuration; the etag for conditional requests is read
	 * from them.
	 */
	private Map<String, String> cachedConfigurationMeta;
	private Configuration cachedConfiguration;

	private static final int EXPIRATION_TIME_MINUTES = 15;
	/**
	 * Time of the last network request. Null means none has run yet, or the last one failed with
	 * no configuration at hand, and either way the copy counts as expired.
	 */
	private Date configLastChecked;

    /**
     * Leaves endpoint null and keeps any stored config as it is.
     */
    public ConfigServiceImpl() {
    }

	public ConfigServiceImpl(Application application) {
		if (application != null) {
			if (application instanceof CustomApplication) {
				endpoint = ((CustomApplication)application).getCustomerConfigEndpoint();

				SharedPreferences sharedPreferences = application.getApplicationContext().getSharedPreferences(CONFIG_PRRFERENCES, Context.MODE_PRIVATE);
				// The default of "" means that on a first run any non-empty endpoint counts as
				// changed, so the stored config is purged.
				String previousConfigEndpoint = sharedPreferences.getString(CONFIG_ENDPOINT, "");

				if (!endpoint.equals(previousConfigEndpoint)) {
					// Config endpoint has changed. Delete the local stored config.
					ServiceFactory.getConfigStorage().purgeConfig();
					// apply writes the preference asynchronously. The purge just before it runs on
					// this thread.
					sharedPreferences.edit().putString(CONFIG_ENDPOINT, endpoint).apply();
				}
			}
		}
	}

	/**
	 * Obtain the configuration from server or from cache, and load its required zip resources
	 * before emitting it.
	 *
	 * Errors while loading the configuration or the zip resources result in an onError.
	 *
	 * @return The ConfigurationResponse observable.
	 */
	@Override
	public Observable<ConfigurationResponse> getConfiguration() {
		// Concurrent callers share the observable that is in flight. The Action0 resets the field
		// so a later call builds a new one. When it runs is up to createMulticastSignalForKey.
		if (configurationObservable != null) {
			return configurationObservable;
		} else {
			configurationObservable = createMulticastSignalForKey(new ConfigurationAndProcessOnSubscribe(), new Action0() {
				@Override
				public void call() {
					configurationObservable = null;
				}
			});

			return configurationObservable;
		}
	}

	@Override
	public boolean hasCachedConfiguration() {
		// Checks only the in-memory copy and does not read storage.
		return cachedConfiguration != null;
	}

	/**
	 * @return the cached configuration file or null if no cached configuration is available
	 */
	@Override
	public Configuration getCachedConfiguration() {

		// Fills the in-memory copy from storage on demand but leaves cachedConfigurationMeta
		// untouched. A failure is printed and null is returned.
		if (cachedConfiguration == null) {
			try {
				StorageObject localStorageObject = ServiceFactory.getConfigStorage().loadConfig();
				cachedConfiguration = mapToConfiguration(localStorageObject);
			} catch (StorageException | IOException e) {
				e.printStackTrace();
			}
		}

		return cachedConfiguration;
	}

	@Override
	public void setConfigEndpoint(String configEndpoint) {
		// Only network requests made after this call use the new endpoint; the stored config is
		// not purged here.
		this.endpoint = configEndpoint;
	}

	private Configuration mapToConfiguration(StorageObject storageObject) throws IOException {
		ObjectMapper mapper = JsonHelper.getObjectMapper();
		return mapper.readValue(storageObject.getData(), Configuration.class);
	}

	/**
	 * Merges the required zip resources into one observable which emits elements
	 * only when all zip downloads have been completed.
	 *
	 * @param configurationResponse Object containing the configuration file.
	 * @return The zipResource observable.
	 */
	private Observable<List<StatusResponse>> createCombinedObservable(final ConfigurationResponse configurationResponse) {
		// Each required entry's key and value are passed to loadZipResource as its two arguments.
		final ResourceService resourceService = ServiceFactory.getResourceService();
		final Observable<List<StatusResponse>> combinedObservable;
        final Configuration config = configurationResponse.getConfiguration();

        if (config != null) {
            final Map<String, String> zipRequiredResources = config.getZipResources().getRequired();
            final List<Observable<StatusResponse>> zipResourceObservables = new ArrayList<>();

            for (Map.Entry<String, String> zipResourceEntry : zipRequiredResources.entrySet()) {
                Observable<StatusResponse> zipResourceObservable = resourceService.loadZipResource(zipResourceEntry.getKey(), zipResourceEntry.getValue());
                zipResourceObservables.add(zipResourceObservable);
            }

            // combineLatest first emits once every zip observable has emitted. It would complete
            // without emitting for an empty required map, so that emits an empty list at once.
            combinedObservable = zipResourceObservables.isEmpty() ? Observable.just(Collections.<StatusResponse>emptyList())
                    : Observable.combineLatest(zipResourceObservables, new FuncN<List<StatusResponse>>() {
                @Override
                public List<StatusResponse> call(Object... args) {
                    // The list follows the order of zipResourceObservables, that is, the iteration
                    // order of the required map.
                    List<StatusResponse> responseList = new ArrayList<>();
                    for (Object o : args) {
                        responseList.add((StatusResponse) o);
                    }
                    return responseList;
                }
            });
        }
        else {
            // With no configuration this completes without emitting any list.
            combinedObservable = Observable.empty();
        }

		return combinedObservable;
	}

	private class ConfigurationOnSubscribe implements Observable.OnSubscribe<ConfigurationResponse> {
		@Override
		public void call(final Subscriber<? super ConfigurationResponse> subscriber) {

			// Storage is read only while nothing is held in memory. After that the in-memory copy
			// and headers are reused.
			if (cachedConfiguration == null) {
				try {
					StorageObject localStorageObject = ServiceFactory.getConfigStorage().loadConfig();
					cachedConfiguration = mapToConfiguration(localStorageObject);
					cachedConfigurationMeta = localStorageObject.getMeta();
				} catch (StorageException e) {
					// A missing file, as on a first run, is expected and not printed.
					if (!(e.getCause() instanceof FileNotFoundException)) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			final String etag = getEtagFromHeader(cachedConfigurationMeta);

			if (cachedConfiguration == null) {
				// Without any configuration the subscriber gets only the network result or an
				// error.
				requestNetwork(null, subscriber);
			} else if (isExpired()) {
				// An expired copy is emitted first and the refresh then runs. The outer chain
				// takes only the first item, so the refresh just updates the fields and storage
				// for later calls.
				subscriber.onNext(new ConfigurationResponse(cachedConfiguration, etag, true));
				requestNetwork(etag, subscriber);
			} else {
				subscriber.onNext(new ConfigurationResponse(cachedConfiguration, etag, true));
			}
		}

		private void requestNetwork(final String etag, final Subscriber<? super ConfigurationResponse> subscriber) {

			// Set before the request, so the 15 minutes count from when the request is made.
			configLastChecked = new Date();

			// With an etag, an unchanged configuration is reported as not modified.
			ConfigurationRequest request = new ConfigurationRequest(endpoint, etag, null, new Response.Listener<NetworkObject<Configuration>>() {
				@Override
				public void onResponse(NetworkObject<Configuration> response) {

					// A not-modified reply emits nothing, and the copy already emitted stands.
					if (response.isModified) {
						cachedConfiguration = response.object;
						cachedConfigurationMeta = response.headers;
						final String etag = getEtagFromHeader(cachedConfigurationMeta);
						subscriber.onNext(new ConfigurationResponse(cachedConfiguration, etag, false));
						// Stored after the emit, so a storage failure only logs and never stops
						// delivery.
						writeToLocalStorage(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ServiceException networkException = mapStatusCodeToException(error);
					// The check time is kept, so with a cached copy a failed request is not
					// retried until 15 minutes have passed.
					if (cachedConfiguration != null) {
						subscriber.onNext(new ConfigurationResponse(cachedConfiguration, etag, true));
					} else {
						// Reset the last check time, since no configuration could be obtained.
						configLastChecked = null;
						subscriber.onError(networkException);
					}
				}
			});

			// Sent as a no-cache request, so the reply comes from the server.
			ServiceFactory.getOperationQueue().submitNoCacheRequest(request);
		}

		private void writeToLocalStorage(NetworkObject<Configuration> response) {

			ObjectMapper mapper = JsonHelper.getObjectMapper();
			try {
				byte[] data = mapper.writeValueAsBytes(response.object);
				ServiceFactory.getConfigStorage().saveConfig(response.headers, data);
			} catch (IOException e) {
				Log.w(ConfigServiceImpl.class.getSimpleName(), "Failed mapping Configuration object to byte array");
			} catch (StorageException e) {
				Log.w(ConfigServiceImpl.class.getSimpleName(), "Failed writing Configuration byte array to disk");
			}
		}

		private boolean isExpired() {
			// A copy checked at time t stays fresh until strictly after t plus 15 minutes.
			return configLastChecked == null || new Date().after(getExpirationDate(configLastChecked));
		}

		private Date getExpirationDate(Date configLastChecked) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(configLastChecked);
			cal.add(Calendar.MINUTE, EXPIRATION_TIME_MINUTES);
			return cal.getTime();
		}
	}



	private class ConfigurationAndProcessOnSubscribe implements Observable.OnSubscribe<ConfigurationResponse> {
		@Override
		public void call(final Subscriber<? super ConfigurationResponse> subscriber) {

			// first() keeps only the first response, whether it came from the cache or the
			// network.
			Observable
					.create(new ConfigurationOnSubscribe())
					.first()
					.doOnNext(new Action1<ConfigurationResponse>() {
						@Override
						public void call(final ConfigurationResponse configurationResponse) {
							// Each required zip is loaded before the response is passed on. Errors
							// in these downloads go straight to the outer subscriber.
							createCombinedObservable(configurationResponse).subscribe(new Subscriber<List<StatusResponse>>() {
								@Override
								public void onCompleted() {
								}

								@Override
								public void onError(Throwable throwable) {
									subscriber.onError(throwable);
								}

								@Override
								public void onNext(List<StatusResponse> responseList) {
									// Check for zipResource errors.
									for (StatusResponse response : responseList) {
										// The first failed zip ends the stream with its throwable,
										// and the remaining results are ignored.
										if (!response.isSuccess()) {
											subscriber.onError(response.getThrowable());
											return;
										}
									}

									// The URL mapping changes only after every required zip has
									// succeeded.
									ServiceFactory.getResourceService()
											.updateZipResourceUrlMapping(configurationResponse.getConfiguration().getZipResources());

									subscriber.onNext(configurationResponse);
									subscriber.onCompleted();
								}
							});
						}
					})
					.subscribe(new Subscriber<ConfigurationResponse>() {
						@Override
						public void onCompleted() {
							// Completion of the outer chain can arrive before the zip downloads
							// finish, so the zip subscriber above completes the subscriber.
						}

						@Override
						public void onError(Throwable throwable) {
							subscriber.onError(throwable);
						}

						@Override
						public void onNext(ConfigurationResponse configurationResponse) {
							// The zip subscriber above emits the configuration once its required
							// zips are in.
						}
					});
		}
	}
}
