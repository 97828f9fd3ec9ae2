/*
 * Names the seven layout variants an article summary view can take.
 */
package com.calnoria.core.toc.singleissue.grid;

public enum ArticleSummaryViewType {
    BIG, BIG_IMAGELESS, COLUMNS, COLUMNS_NORMAL, NORMAL, NORMAL_IMAGELESS, PADDING
}
