/*
 * Adapts the image view library's cache interface to the image service's bitmap cache. The service
 * and its cache are looked up from ServiceFactory again on every get and put.
 */
package com.calnoria.core.common.utils;

import android.graphics.Bitmap;

import com.calnoria.services.factories.ServiceFactory;

import no.velmetia.rximageview.RxImageView;

public class ImageCache implements RxImageView.ImageCache {
	
	public ImageCache(){
		
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		return ServiceFactory.getImageService().getBitmapCache().getBitmap(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		ServiceFactory.getImageService().getBitmapCache().putBitmap(url, bitmap);
	}

}
