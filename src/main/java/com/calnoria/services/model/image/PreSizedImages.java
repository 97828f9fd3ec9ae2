/*
 * Picks among a fixed list of pre-rendered sizes of one image. Several methods sort the list in
 * place by ascending width before reading it. Because of this, the caller's list is reordered, and
 * the first and last entries are the narrowest and widest.
 */
package com.calnoria.services.model.image;

import android.content.Context;

import com.calnoria.services.utils.FileHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PreSizedImages implements Image {

	public static final String SIZE_16_9 = "16_9";

	private final List<PreSizedImage> images;
	private final String format;

	public PreSizedImages(String format, List<PreSizedImage> images) {
		this.images = images;
		this.format = format;
	}

	public List<PreSizedImage> getImages() {
		return images;
	}
	
	public String getFormat() {
		return format;
	}
	
	@Override
	public String getIdentifier() {
		// Sorting first makes the identifier the MD5 of the narrowest image's URL; an empty list
		// fails on get(0).
		sortImages();
		return FileHelper.md5(getImages().get(0).getUrl());
	}
	
	/**
	 * Tries to find the image best matching this width.
	 * @param ctx Not used
	 * @param width requested width.
	 * @return null if no images are available
	 */
	@Override
	public FixedImage getClosestImageByWidth(Context ctx, int width) {
		FixedImage closest = null;
		if (images.size() > 0) {
			final PreSizedImage image = findClosestMatch(width);
			closest = new FixedImage(){
				ImageDimensions dim = new ImageDimensions(image.getWidth(), image.getHeight());
				String url = image.getUrl();
				
				@Override
				public ImageDimensions getImageDimensions() {
					return dim;
				}

				@Override
				public String getUrl() {
					return url;
				}
				
				@Override
				public String toString() {
					return dim + " - " + url;
				}
			};
		}
		return closest;
	}
	
	/**
	 * Will be accepted if the found width is more than 90% of the required or at least as wide as the widest image available.
	 */
	@Override
	public boolean isCloseEnoughByWidth(int widthRequired, int widthFound) {
		boolean ok;
		// Below 90% the width is still accepted if it reaches the widest available size, since
		// nothing larger exists.
		if (widthFound > (widthRequired * 0.9)) {
			ok = true;
		} else {
			sortImages();
			int largestAvailable = images.get(images.size() - 1).getWidth();
			ok = widthFound >= largestAvailable;
		}
		return ok;
	}
	
	/**
	 * With widths 600, 900 and 1300 and a request of 1000, 900 is kept as adequate (within 90%).
	 * 1300 is the first at or above 1000 but exceeds 125%, so 900 wins. A request of 1100 finds no
	 * adequate width and takes 1300. A request of 2000 falls through to the widest, 1300.
	 */
	private PreSizedImage findClosestMatch(float width) {
		sortImages();
		PreSizedImage adequate = null;
		PreSizedImage match = null;
		for (PreSizedImage i: images) {
			if (i.getWidth() == width) {
				match = i;
				break;
			} else if (i.getWidth() < width && i.getWidth() >= width * 0.90) {
				adequate = i;
			}
			
			if (i.getWidth() >= width) {
				if (adequate != null && i.getWidth() > width * 1.25) {
					match = adequate;
				} else {
					match = i;
				}
				break;
			}    
		}

		if (match == null) {
			match = images.get(images.size() - 1);
		}
		
		return match;
	}
	
	/**
	 * Sorts ascending by width and mutates the shared list, so every caller sees the new order.
	 */
	private void sortImages(){
		Collections.sort(images, new Comparator<PreSizedImage>() {
		    @Override
		    public int compare(PreSizedImage lhs, PreSizedImage  rhs){
		        return lhs.getWidth() > rhs.getWidth() ? 1 : (rhs.getWidth() > lhs.getWidth() ? -1 : 0);
		    }
		});
	}


}
