/*
 * Holds the cover image for one format of an issue summary.
 */
package com.calnoria.services.model.issue;

import com.calnoria.services.model.image.IMBOImage;

public class IssueSummaryFormat {
    private IMBOImage coverImage;

    public IMBOImage getCoverImage() {
        return coverImage;
    }
}
