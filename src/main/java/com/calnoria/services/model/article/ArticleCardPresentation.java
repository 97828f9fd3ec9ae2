/*
 * Holds how an article card is presented: its title, badges, preamble, running head, style,
 * layout, significance, comment source and pre-sized images grouped by format name. The two
 * format-keyed methods share one rule: a format counts only when the map exists and its list is
 * non-empty. So hasImagesPreSized(format) is true exactly when getImagesPreSized(format) would
 * return a non-null image.
 */
package com.calnoria.services.model.article;

import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.PreSizedImage;
import com.calnoria.services.model.image.PreSizedImages;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ArticleCardPresentation {
    /**
     * Named layout values next to the free-form layout field.
     */
    public final static String LAYOUT_QUOTE = "quote";
    public final static String LAYOUT_DEFAULT = "default";

    private String title;
    private List<ArticleCardPresentationBadge> badges;
    private String preamble;
    private String runningHead;
    private String style;
    private String layout;
    private Float significance;
    private String commentSource;
    private Map<String, List<PreSizedImage>> imagesPreSized;

    public List<ArticleCardPresentationBadge> getBadges() {
        return badges;
    }

    public String getTitle() {
        return title;
    }

    public String getPreamble() {
        return preamble;
    }

    public String getRunningHead() {
        return runningHead;
    }

    public String getStyle() {
        return style;
    }

    public String getLayout() {
        return layout;
    }

    public Float getSignificance() {
        return significance;
    }

    public String getCommentSource() {
        return commentSource;
    }

    public Map<String, List<PreSizedImage>> getImagesPreSized() {
        return imagesPreSized;
    }

    @JsonIgnore
    public boolean hasImagesPreSized(String format) {
        if (imagesPreSized == null) {
            return false;
        }
        List<PreSizedImage> images = imagesPreSized.get(format);
        return images != null && images.size() > 0;
    }

    @JsonIgnore
    public Image getImagesPreSized(String format) {
        // Stays null for a missing map, a missing format or an empty list; for example, an empty
        // list under "small" still yields null.
        PreSizedImages imageHolder = null;
        if (imagesPreSized != null) {
            List<PreSizedImage> preSizedImages = imagesPreSized.get(format);
            if (preSizedImages != null && preSizedImages.size() > 0) {
                // Wraps the list together with its format key so it can be returned as an Image.
                imageHolder = new PreSizedImages(format, preSizedImages);
            }
        }
        return imageHolder;
    }
}
