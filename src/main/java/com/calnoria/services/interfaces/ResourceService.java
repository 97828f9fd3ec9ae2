package com.calnoria.services.interfaces;

import com.calnoria.services.implementations.responses.ResourceResponse;
import com.calnoria.services.implementations.responses.StatusResponse;
import com.calnoria.services.model.config.ZipResources;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import rx.Observable;

/**
 * Use this service to download resources and general endpoint operations.
 */
public interface ResourceService {
	/**
	 * Gets the InputStream-Observable for a resource by URL
	 *
	 * @param publicationId The publication identifier
	 * @param issueId The issue identifier for the resources
	 * @param url The resource url to the resource
	 * @return The InputStream for the given resource url
	 */
	Observable<ResourceResponse> getResourceByUrl(String publicationId, String issueId, String url);

	/**
	 * Starts the download of the given resource url and returns the InputStream as soon as it is downloaded.
	 *
	 * @param publicationId The publication identifier
	 * @param issueId The issue identifier for the resources
	 * @param url The resource url to the resource
	 * @return The InputStream for the given resource url
	 */
	ResourceResponse getResourceByUrlAsync(String publicationId, String issueId, String url);

	/**
	 * Downloads the resource if there is a new file on server or it does not exists locally
	 *
	 * @param publicationId The publication identifier
	 * @param issueId The issue identifier for the resources
	 * @param url The resource url to the resource
	 * @return The download status
	 */
	Observable<StatusResponse> getDownloadResourceIfNotLocal(String publicationId, String issueId, String url);

	/**
	 * Downloads a given set of resources if there is a new file on server or it does not exists locally
	 *
	 * @param publicationId The publication identifier
	 * @param issueId The issue identifier for the resources
	 * @param urls The resource urls to the resource
	 * @return The rx Observable with a list of status updates
	 */
	Observable<List<StatusResponse>> getDownloadResourcesIfNotLocal(String publicationId, String issueId, Set<String> urls);

	/**
	 * Returns the InputStream for a bundled font in the asset path.
	 *
	 * @param url Bundled font path relative to the assets directory
	 * @return The given InputStream or null if none found
	 */
	InputStream getBundledFontIfExist(String url);

	/**
	 * Gets the file from the asset folder if existing. Otherwise null is returned.
	 *
	 * @param url The file url to the file
	 * @return The InputStream of the asset or null
	 */
	ResourceResponse getUnzippedResourceByUrl(String url);

	/**
	 * Loads a zip from the given zip url.
	 *
	 * @param name The name of the zip resource
	 * @param url  the zip url
	 */
	Observable<StatusResponse> loadZipResource(String name, String url);

	/**
	 * Updates the resource url mapping to the zip resources (unzipped assets)
	 *
	 * @param zipResources The zip resource model providing all relevant information regarding the assets
	 */
	void updateZipResourceUrlMapping(ZipResources zipResources);
}
