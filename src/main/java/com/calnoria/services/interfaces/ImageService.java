package com.calnoria.services.interfaces;

import android.graphics.Bitmap;

import com.calnoria.services.implementations.responses.ImageResponse;
import com.calnoria.services.implementations.responses.StatusResponse;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.ImageDimensions;
import com.calnoria.services.utils.BitmapLruCache;

import rx.Observable;

/**
 * Use this service to download and convert Images or image information.
 */
public interface ImageService {
	/**
	 * Gets the image resource for the current connection.
	 *
	 * @param publicationId The publication identifier for the image
	 * @param issueId The issue identifier for the image
	 * @param image The image to download
	 * @param dimension Model holding the device orientation and resolution
	 * @return The image resource
	 */
	Observable<ImageResponse> getImageResourceByUrl(String publicationId, String issueId, Image image, ImageDimensions dimension);

	/**
	 * Gets a bitmap for the given image url.
	 *
	 * @param publicationId The publication identifier for the image
	 * @param issueId The issue identifier for the image
	 * @param image The image to download
	 * @param dimension Model holding the device orientation and resolution
	 * @return The bitmap of the image
	 */
	Observable<Bitmap> getBitmapByImage(String publicationId, String issueId, Image image, ImageDimensions dimension);

	/**
	 * Downloads the image resource if there is a new file on server or it does not exists locally
	 *
	 * @param publicationId The publication identifier for the image
	 * @param issueId The issue identifier for the image
	 * @param image The image to download
	 * @param dimension Model holding the device orientation and resolution
	 * @return The rx Observable with the status of the operation
	 */
	Observable<StatusResponse> downloadImageResourceIfNotLocal(String publicationId, String issueId, Image image, ImageDimensions dimension);

	/**
	 * Gets the shared in memory bitmap cache.
	 *
	 * @return The bitmap cache
	 */
	BitmapLruCache getBitmapCache();
}
