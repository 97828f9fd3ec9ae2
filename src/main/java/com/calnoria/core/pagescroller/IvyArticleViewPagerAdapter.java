/*
 * Supplies the article pager with one page per article, built either from an issue's article
 * summaries or from a single article's ID, access map, title and date. Each page starts with only
 * its summary. Once a full article is set through updateArticle, the page serves content, assets
 * and access from it and can build the JavaScript call that renders it. Issue and publication IDs
 * are read from the adapter's current issue, which setArticlePages can swap while keeping the
 * selected article selected.
 */
package com.calnoria.core.pagescroller;

import com.calnoria.services.model.article.Article;
import com.calnoria.services.model.article.ArticleFormat;
import com.calnoria.services.model.article.ArticleFormatType;
import com.calnoria.services.model.article.ArticlePage;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormat;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.model.ArticleViewPage;
import com.calnoria.webviewpager.model.ArticleViewPageError;
import com.calnoria.webviewpager.model.ArticleViewPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IvyArticleViewPagerAdapter implements ArticleViewPagerAdapter {
	private Issue issue;
	private final List<IVYArticleViewPage> articlePages = new ArrayList<IVYArticleViewPage>();

	/**
	 * Formats issue dates as year-month-day for getRefererInfo and is shared by all instances.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");

	public IvyArticleViewPagerAdapter(Issue issue, List<ArticleSummary> articleSummaries) {
		this.issue = issue;
		createArticleViewpageList(articleSummaries);
	}

	/**
	 * Single-article mode: there is no issue, so pages report placeholder publication and issue
	 * IDs and omit the issue fields from referer info.
	 */
	public IvyArticleViewPagerAdapter(String articleId, Map<String, List<String>> access, String title, Date lastModified) {
		this.issue = null;
		articlePages.add(new IVYArticleViewPage(articleId, access, title, lastModified));
	}

	/**
	 * Summaries without a portrait format are skipped, so page indexes can differ from positions
	 * in the summary list.
	 */
	private void createArticleViewpageList(List<ArticleSummary> articleSummaries) {
		for (ArticleSummary articleSummary : articleSummaries) {
			if (articleSummary.getFormats().containsKey(ArticleSummaryFormatType.FORMAT_PORTRAIT)) {
				IVYArticleViewPage ivyArticleViewPage = new IVYArticleViewPage(articleSummary);
				articlePages.add(ivyArticleViewPage);
			}
		}
	}

	@Override
	public int pageCount() {
		return articlePages.size();
	}

	public IVYArticleViewPage getIVYArticleViewPage(int pageIndex) {
		return articlePages.get(pageIndex);
	}

	/**
	 * The selected article ID must be read before the list is cleared. After rebuilding, the pager
	 * reselects that article by its new index, or index 0 if it is gone; the pager's selected
	 * index is expected to be valid in the old list.
	 */
	public void setArticlePages(Issue issue, List<ArticleSummary> articleSummaries,
			ArticleViewPager foldArticleViewPager) {
		this.issue = issue;
		String idOfSelectedBeforeChange = getIVYArticleViewPage(foldArticleViewPager.getSelectedPageIndex())
				.getArticleId();
		articlePages.clear();
		createArticleViewpageList(articleSummaries);
		foldArticleViewPager.selectPageSilent(idOfSelectedBeforeChange,
				getPageIndexByArticleId(idOfSelectedBeforeChange));
	}

	@Override
	public ArticleViewPage getPage(int pageIndex) {
		return articlePages.get(pageIndex);
	}

	/**
	 * Returns 0 when no page matches, which looks the same as a match at index 0.
	 */
	public int getPageIndexByArticleId(String articleId) {
		for (IVYArticleViewPage articlePage : articlePages) {
			if (articlePage.getArticleId().equals(articleId)) {
				return articlePages.indexOf(articlePage);
			}
		}
		return 0;
	}

	public IVYArticleViewPage getArticleById(String articleId) {
		for (IVYArticleViewPage articlePage : articlePages) {
			if (articlePage.getArticleId().equals(articleId)) {
				return articlePage;
			}
		}
		return null;
	}

	/**
	 * Updates every page with that ID, not only the first.
	 */
	public void updateArticle(Article article) {
		for (IVYArticleViewPage articlePage : articlePages) {
			if (articlePage.getArticleId().equals(article.getArticleId())) {
				articlePage.setArticle(article);
			}
		}
	}

	/**
	 * Page backed by a summary and, once loaded, the full article; whether the article is present
	 * is what isFullArticleDownload reports.
	 */
	public class IVYArticleViewPage implements ArticleViewPage {
		private ArticleSummary articleSummary;
		private Article article;
		private ArticleViewPageError articleViewPageError;

		public IVYArticleViewPage(ArticleSummary articleSummary) {
			this.articleSummary = articleSummary;
		}

		public IVYArticleViewPage(String articleId, Map<String, List<String>> access, String title, Date lastModified) {
			Map<ArticleSummaryFormatType, ArticleSummaryFormat> formats = new HashMap<ArticleSummaryFormatType, ArticleSummaryFormat>();

			ArticleSummaryFormat format = new ArticleSummaryFormat(title, lastModified);
			formats.put(ArticleSummaryFormatType.FORMAT_PORTRAIT, format);

			this.articleSummary = new ArticleSummary(articleId, access, formats);
		}

		public String getPublicationId() {
			return IvyArticleViewPagerAdapter.this.issue != null ? IvyArticleViewPagerAdapter.this.issue
					.getPublicationId() : "unknown_publication";
		}

		public String getIssueId() {
			return IvyArticleViewPagerAdapter.this.issue != null ? IvyArticleViewPagerAdapter.this.issue.getId()
					: "unknown_issue";
		}

		/**
		 * Empty until the full article is set; after that, the portrait format's unique asset
		 * URLs.
		 */
		public Set<String> getAssetUrls() {
			return article != null ? article.getFormats().get(ArticleFormatType.FORMAT_PORTRAIT).getAssetsUrlsUniq()
					: new HashSet<String>();
		}

		public ArticleSummary getArticleSummary() {
			return articleSummary;
		}

		@Override
		public String getArticleId() {
			return articleSummary.getArticleId();
		}

		public HashMap<String, String> getRefererInfo() {
			HashMap<String, String> refererInfo = new HashMap<String, String>();
			refererInfo.put("referer", "article");
			if (getArticleId() != null) {
				refererInfo.put("articleId", getArticleId());
			}
			if (IvyArticleViewPagerAdapter.this.issue != null) {
				refererInfo.put("issueId", IvyArticleViewPagerAdapter.this.issue.getId());
				refererInfo.put("issueTitle", IvyArticleViewPagerAdapter.this.issue.getTitle());
				if (IvyArticleViewPagerAdapter.this.issue.getIssueDate() != null) {
					refererInfo.put("issueDate", dateFormater.format(IvyArticleViewPagerAdapter.this.issue.getIssueDate()));
				}
			}
			return refererInfo;
		}

		@Override
		public String getContextHash() {
			// Identity-based, so each page object has its own hash, and pages rebuilt by
			// setArticlePages get new ones.
			return Integer.toHexString(System.identityHashCode(this));
		}

		@Override
		public int getNumberOfPages() {
			return 1;
		}

		public Map<String, List<String>> getAccess() {
			return article != null ? article.getAccess() : articleSummary.getAccess();
		}

		@Override
		public String getName() {
			return getPortraitArticleSummaryFormat().getTitle();
		}

		/**
		 * Both this and getName rely on a portrait summary format, which every page built by this
		 * adapter has.
		 */
		public Date getLastModified() {
			return getPortraitArticleSummaryFormat().getUpdated();
		}

		private ArticleSummaryFormat getPortraitArticleSummaryFormat() {
			Map<ArticleSummaryFormatType, ArticleSummaryFormat> articleSummaryFormats = articleSummary.getFormats();

			return articleSummaryFormats != null
					&& articleSummaryFormats.containsKey(ArticleSummaryFormatType.FORMAT_PORTRAIT) ? articleSummaryFormats
					.get(ArticleSummaryFormatType.FORMAT_PORTRAIT) : null;
		}

		private ArticleFormat getPortraitArticleFormat() {
			if (article != null) {
				Map<ArticleFormatType, ArticleFormat> articleFormats = article.getFormats();
				if (articleFormats != null && articleFormats.containsKey(ArticleFormatType.FORMAT_PORTRAIT)) {
					return articleFormats.get(ArticleFormatType.FORMAT_PORTRAIT);
				}
			}
			return null;
		}

		/**
		 * Only the first page of the portrait format is used, matching getNumberOfPages returning
		 * 1.
		 */
		private ArticlePage getPortraitArticleFormatPage() {
			return getPortraitArticleFormat() != null ? getPortraitArticleFormat().getPages().get(0) : null;
		}

		@Override
		public String getJavaScriptPage() {
			// Stays an empty string until a full article with a portrait format is set.
			String javaScriptCall = "";
			if (getPortraitArticleFormatPage() != null) {
				String javaScriptPage = getPortraitArticleFormatPage().getJavaScriptPage();

				String assetBaseUrl = (String) getPortraitArticleFormat().getService().get("assetsBaseUrl");

				// The page JSON is inserted unquoted as an object literal, while the assets base
				// URL and context hash are single-quoted strings; the result is a javascript: URL
				// that triggers renderPage.
				javaScriptCall = String
						.format(
								"javascript:app.event.trigger('renderPage', {'json':%s, 'assetsBaseUrl':'%s', 'contextHash':'"
										+ getContextHash()
										+ "', 'onReadyForDisplay':'readyForDisplay', 'onRenderCompleted':'renderPageCompleted'});void(0);",
								javaScriptPage, assetBaseUrl);
			}

			return javaScriptCall;
		}

		@Override
		public boolean isFullArticleDownload() {
			return article != null;
		}

		@Override
		public boolean isErrorState() {
			return articleViewPageError != null;
		}

		@Override
		public void setErrorState(ArticleViewPageError articleViewPageError) {
			this.articleViewPageError = articleViewPageError;

		}

		@Override
		public ArticleViewPageError getErrorState() {
			return this.articleViewPageError;
		}

		@Override
		public int getArticleIndex() {
			// Uses indexOf with the default identity equality, so a page no longer in the list,
			// such as one from before setArticlePages, returns -1.
			return IvyArticleViewPagerAdapter.this.articlePages.indexOf(this);
		}

		public String getShareUrl() {
			ArticleFormat articleFormat = getPortraitArticleFormat();
			// Prefers the full article's portrait format and falls back to the summary's.
			return articleFormat != null ? articleFormat.getShareUrl() : getPortraitArticleSummaryFormat()
					.getShareUrl();
		}

		public String getExcerpt() {
			ArticleFormat articleFormat = getPortraitArticleFormat();
			return articleFormat != null ? articleFormat.getExcerpt() : getPortraitArticleSummaryFormat()
					.getExcerpt();
		}

		public void setArticle(Article article) {
			this.article = article;
		}

	}
}
