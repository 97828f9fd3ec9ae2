/*
 * Shows the articles of one issue, or one standalone article, in a horizontal article pager with a
 * dropdown header menu, a share button, a paywall overlay and pull-to-close. The constructors
 * inflate the layout and build the pager, whose style comes from the cached configuration. After
 * that, onIssueUpdated either builds a new adapter and ActiveArticles window or refreshes the
 * existing adapter in place. Article loads report back through the subscribers from getSubscriber
 * and getSilentSubscriber, which update adapter pages and reload them. Page-changed and
 * page-displayed callbacks keep the header, share button, statistics and paywall in step.
 * viewTransition must be set, by setViewTransitioner or the first onLayout, before an adapter is
 * created.
 */
package com.calnoria.core.pagescroller.single;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.calnoria.core.ActionManager;
import com.calnoria.core.R;
import com.calnoria.core.common.utils.ShareHelper;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.pagescroller.ActiveArticles;
import com.calnoria.core.pagescroller.ArticlePagerCreator;
import com.calnoria.core.pagescroller.HideAppbarOnScrollListener;
import com.calnoria.core.pagescroller.IvyArticleViewPagerAdapter;
import com.calnoria.core.pagescroller.PageScrollerDropDownMenu;
import com.calnoria.core.pagescroller.WebViewNativeBridge;
import com.calnoria.core.paywall.PaywallView;
import com.calnoria.core.toc.singleissue.grid.ArticleSubscribers;
import com.calnoria.sdk.statistics.model.StatPageInfo;
import com.calnoria.sdk.statistics.model.StatShareInfo;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.ArticleResponse;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.interfaces.ConfigService;
import com.calnoria.services.interfaces.StatisticsService;
import com.calnoria.services.model.article.ArticleFormatType;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.config.ArticleNavigationHorizontal;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.model.config.PublicationConfigs;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSection;
import com.calnoria.services.model.issue.IssueSectionItem;
import com.calnoria.services.model.issue.IssueSectionItemType;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.OnRefreshArticleListener;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;
import com.calnoria.webviewpager.model.ArticleViewPageError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.velmetia.overscroll.OverscrollWebView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Implements ArticleSubscribers and is passed as itself into ActiveArticles, so article loads
 * started there report back through getSubscriber and getSilentSubscriber.
 */
public class SingleIssuePageScrollerView extends RelativeLayout implements ArticleSubscribers {

	public static final String ACTION_TAG = "article_page_scroller";
	/**
	 * Filled by setPullToCloseOverscroller only on tablets, with one listener per ArticleView
	 * child. Display-state changes and the close event from onBackPressed are fanned out to every
	 * entry.
	 */
	private Set<HideAppbarOnScrollListener> hideAppbarOnScrollListener = new HashSet<HideAppbarOnScrollListener>();

	/**
	 * Null until the first issue or single article is shown. It is replaced on each new issue and
	 * in single-article mode.
	 */
	protected IvyArticleViewPagerAdapter adapter;
	/**
	 * Created only by initAdapter for an issue with at least one page. While it is null, refresh
	 * requests fall back to loadRelatedArticle.
	 */
	protected ActiveArticles activeArticles;
	private ArticleViewPager articleViewPager;
	/**
	 * Carries "pubId", which selects the pager style, and "articleId", which selects the start
	 * page. initAdapter writes the current article id back here before it replaces the adapter.
	 */
	protected Bundle bundle;
	private PageScrollerDropDownMenu pageScrollerDropdownMenu;
	private View shareButton;
	/**
	 * Last applied issue response. Its hash decides whether a new response is ignored.
	 */
	protected IssueResponse issueResponse;
	/**
	 * Held only until a translator exists; the next setPullToCloseOverscroller then applies it to
	 * every translator it creates.
	 */
	private FlipXPullCloseTranslator.OnCloseListener onCloseListener;
	/**
	 * Reassigned for each page view in setPullToCloseOverscroller, so it holds the translator
	 * created last.
	 */
	private FlipXPullCloseTranslator pullToCloseTranslator;
	/**
	 * Both pull listeners are read only when setPullToCloseOverscroller runs, so they must be set
	 * before the adapter is created to reach the web views.
	 */
	public OverscrollWebView.OnPullBeginListener pullBeginListener;
	public OverscrollWebView.OnPullReleaseListener pullReleaseListener;
	/**
	 * Built lazily in onLayout from the parent unless setViewTransitioner supplied one first.
	 */
	private ViewTransitioner viewTransition;

	/**
	 * Keeps at most one related-article load running: loadRelatedArticle unsubscribes the previous
	 * one before starting another.
	 */
	private Subscription relatedArticleSubscription;
	/**
	 * Null until setupPaywall runs, which is why the subscribers and page listeners check it
	 * first.
	 */
	protected PaywallView paywallView;

	/**
	 * Read by the foreground subscriber to decide whether UI work can be posted now or must wait
	 * for attachment.
	 */
	private boolean isAttachedToWindow = false;

	/**
	 * Each constructor funnels into initWithBundle. The forms without a bundle pass an empty one,
	 * so no "pubId" or "articleId" is present: the pager style falls back to defaults and the
	 * start page is 0.
	 */
	public SingleIssuePageScrollerView(Context context) {
		super(context);
		initWithBundle(new Bundle());
	}

	public SingleIssuePageScrollerView(Context context, Bundle bundle) {
		super(context);
		initWithBundle(bundle);
	}

	public SingleIssuePageScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithBundle(new Bundle());
	}

	public SingleIssuePageScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithBundle(new Bundle());
	}

	@Override protected void onDetachedFromWindow() {
		isAttachedToWindow = false;
		super.onDetachedFromWindow();
	}

	@Override protected void onAttachedToWindow() {
		isAttachedToWindow = true;
		super.onAttachedToWindow();
	}

	/**
	 * Order matters. The layout is inflated first, so the pager added at index 0 is drawn beneath
	 * the inflated dropdown and share views. findViewsById then looks those views up in the
	 * inflated layout.
	 */
	private void initWithBundle(Bundle bundle) {
		this.bundle = bundle;
		setLayoutContentView();
		initArticleViewPager();
		findViewsById();
	}

	/**
	 * Takes the page view from the pager's current selection, for use after a load completes on
	 * the selected page.
	 */
	private void updateShareButton(int pageIndex) {
		ArticleView articleView = getArticleViewPager().getSelectedPageView();
		updateShareButton(articleView, pageIndex);
	}

	/**
	 * Replaces the click listener each time a page is displayed or reloaded. The captured index
	 * and view therefore make the share button act on that page and log the share against it.
	 */
	private void updateShareButton(final ArticleView selectedPageView, final int selectedPageIndex) {
		shareButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				IvyArticleViewPagerAdapter.IVYArticleViewPage page = adapter.getIVYArticleViewPage
						(selectedPageIndex);
				String shareURL = page.getShareUrl();
				String shareSubject = page.getName();
				String shareExcerpt = page.getExcerpt();
				createShareIntent(shareURL, shareSubject, shareExcerpt, new ShareHelper
                        .OnSharedListener() {
					@Override public void onShared(String shareMedium) {
						logShareArticle(selectedPageView, shareMedium);
					}
				});
			}
		});
	}

	/**
	 * The text body is built as HTML paragraphs and then flattened by Html.fromHtml, so the tags
	 * become line breaks. The short body is just "subject: url"; for subject "Storm" it reads
	 * "Storm: " followed by the URL. The context must be an Activity because of the cast.
	 */
	private void createShareIntent(String shareURL, String shareSubject, String shareExcerpt,
								   ShareHelper.OnSharedListener onSharedListener) {
		String textBody = Html.fromHtml(
				String.format("<p> %s </p><br /><p> %s </p><p> %s </p>", shareSubject, shareExcerpt,
						shareURL)).toString();
		String twitterBody = shareSubject + ": " + shareURL;
		ShareHelper shareHelp = new ShareHelper((Activity) getContext(), shareSubject, textBody,
				twitterBody, shareURL, onSharedListener);
		shareHelp.share();
	}

	/**
	 * The share button starts disabled. In this class it is enabled only by the paywall's closed
	 * callback and disabled again when the paywall opens.
	 */
	private void findViewsById() {
		pageScrollerDropdownMenu =
				(PageScrollerDropDownMenu) findViewById(R.id.dropdown_menu);
		shareButton = findViewById(R.id.share);
		shareButton.setEnabled(false);
	}

	public PageScrollerDropDownMenu getPageScrollerDropdownMenu() {
		return pageScrollerDropdownMenu;
	}

	/**
	 * Protected so a subclass can inflate another layout. That layout must still provide the
	 * dropdown_menu, share and paywallView ids used by this class.
	 */
	protected void setLayoutContentView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.single_articlepagescroller, this, true);
	}

	/**
	 * A GONE view may not be laid out yet, so setup waits for the next global layout. The listener
	 * removes itself so setup runs once; a visible view is set up at once.
	 */
	private void initPaywallView() {
		if (getVisibility() == View.GONE) {
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							setupPaywall();
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
		} else {
			setupPaywall();
		}
	}

	/**
	 * The adapter callbacks tie the paywall to the pager. Opening blocks web view touch and
	 * sharing, and closing restores both. The error and access queries read the selected page and
	 * guard against an empty adapter.
	 */
	private void setupPaywall() {
		paywallView = (PaywallView) findViewById(R.id.paywallView);
		paywallView.init();
		paywallView.setPaywallAdapter(new PaywallView.PaywallAdapter() {
			@Override public void onPaywallOpened() {
				getArticleViewPager().disableWebViewTouch();
				shareButton.setEnabled(false);
			}

			@Override public void onPaywallClosed() {
				getArticleViewPager().enableWebViewTouch();
				shareButton.setEnabled(true);
			}

			@Override
			public void onOpenClosedBrowser(String html, String url) {
				// A null html means only a URL is known, so the internal browser is opened on the
				// URL with an empty header map. Otherwise the prepared HTML is shown with the URL.
				if (html == null) {
					ActionManager.startInternalBrowser(url, (Activity) getContext(),
							new HashMap<String, String>());
				} else {
					ActionManager.startInternalBrowser(html, url, (Activity) getContext());
				}
			}

			@Override public void onOpenExternalBrowser(String url) {
				ActionManager.startExternalBrowser(url, (Activity) getContext());
			}

			@Override
			public boolean isErrorState() {
				// The pageCount check keeps an empty adapter from being indexed; an empty adapter
				// reports no error and no access requirements.
				return adapter.pageCount() > 0 && adapter.getIVYArticleViewPage(
						getArticleViewPager().getSelectedPageIndex()).isErrorState();
			}

			@Override
			public Map<String, List<String>> getArticleAccessRequirements() {
				return adapter.pageCount() > 0 ? adapter.getIVYArticleViewPage(
						getArticleViewPager().getSelectedPageIndex()).getAccess() : new HashMap<String, List<String>>();
			}
		});
	}

	private void initArticleViewPager() {
		// The style is fixed for the life of this view because the pager is created once, here.
		articleViewPager = ArticlePagerCreator.createPager(getPagerStyle(), getContext());
		addView(articleViewPager, 0);

		WebViewNativeBridge webViewNativeBridge =
				new WebViewNativeBridge((Activity) getContext(), getArticleViewPager());
		getArticleViewPager().setCustomUrlListener(webViewNativeBridge);
		getArticleViewPager().setIntegrationUrl(getIntegrationEndpointUrl());
		getArticleViewPager().addPageChangedListener(getPageChangedListener());
		getArticleViewPager().addPageDisplayedListener(getPageDisplayedListener());
		getArticleViewPager().setOnDisplayStateListener(
				getWebviewDisplayStateChangeListener());

		// A share request from page content simulates a tap on the share button. It therefore uses
		// whatever listener updateShareButton last bound for the displayed page.
		webViewNativeBridge.setOnOpenSharingListener(
				new WebViewNativeBridge.OnOpenSharingListener() {
					@Override public void onOpenSharing() {
						shareButton.callOnClick();
					}
				});
	}

	/**
	 * Resolution order is the publication's custom config, then the defaults config, then a
	 * device-based fallback. Example: on a phone with custom FLAT for the bundle's pubId, the
	 * result is FLAT. With no publication configs the result is FOLD_VIEWS_IN_MIDDLE. A tablet
	 * always yields TABLET_FLAT.
	 */
	private ArticlePagerCreator.PagerStyle getPagerStyle() {
		String publicationId = bundle.getString("pubId");
		PublicationConfigs pubConfigs =
				ServiceFactory.getConfigService().getCachedConfiguration().getPublications();
		if (pubConfigs != null) {
			if (hasValidConfigForPublication(publicationId, pubConfigs)) {
				ArticleNavigationHorizontal articleNavigationHorizontal =
						pubConfigs.getCustom().get(publicationId).getArticleNavigation()
								.getHorizontal();
				return getPagerStyleForArticleNavigationConfig(articleNavigationHorizontal);
			} else if (hasValidDefaultConfig(pubConfigs)) {
				ArticleNavigationHorizontal articleNavigationHorizontal =
						pubConfigs.getDefaults().getArticleNavigation().getHorizontal();
				return getPagerStyleForArticleNavigationConfig(articleNavigationHorizontal);
			}
		}
		return TabletUtils.shouldUseTabletFeatures(getContext())
				? ArticlePagerCreator.PagerStyle.TABLET_FLAT
				: ArticlePagerCreator.PagerStyle.FOLD_VIEWS_IN_MIDDLE;
	}

	/**
	 * Tablet features override the config entirely. On phones, any horizontal value other than
	 * FLAT maps to the folding style.
	 */
	private ArticlePagerCreator.PagerStyle getPagerStyleForArticleNavigationConfig(ArticleNavigationHorizontal
																	   articleNavigationHorizontal) {
		return TabletUtils.shouldUseTabletFeatures(getContext())
				? ArticlePagerCreator.PagerStyle.TABLET_FLAT :
				articleNavigationHorizontal == ArticleNavigationHorizontal.FLAT
						? ArticlePagerCreator.PagerStyle.FLAT
						: ArticlePagerCreator.PagerStyle.FOLD_VIEWS_IN_MIDDLE;
	}

	/**
	 * Checks each link of the defaults chain so the caller can dereference it without null checks.
	 */
	private boolean hasValidDefaultConfig(PublicationConfigs pubConfigs) {
		return pubConfigs.getDefaults() != null
				&& pubConfigs.getDefaults().getArticleNavigation() != null
				&& pubConfigs.getDefaults().getArticleNavigation().getHorizontal() != null;
	}

	/**
	 * Same guard for the custom chain. A null publication id fails immediately, which is the case
	 * for every constructor that passes an empty bundle.
	 */
	private boolean hasValidConfigForPublication(String publicationId, PublicationConfigs
			pubConfigs) {
		return publicationId != null
				&& pubConfigs.getCustom() != null
				&& pubConfigs.getCustom().get(publicationId) != null
				&& pubConfigs.getCustom().get(publicationId).getArticleNavigation() != null
				&& pubConfigs.getCustom().get(publicationId).getArticleNavigation()
				.getHorizontal() != null;
	}

	// Prefers the locally unpacked integration page over the remote endpoint.
	private String getIntegrationEndpointUrl() {
		ConfigService configService = ServiceFactory.getConfigService();
		Configuration cachedConfiguration = configService.getCachedConfiguration();
		// The check is on the zip resources containing an "integration" entry. If present, the URL
		// points at index.html under the app's files directory; otherwise it is the configured
		// "integration" endpoint.
		String integrationUrl = cachedConfiguration.getZipResources().has("integration") ?
				"file://" + getContext().getFilesDir().getAbsolutePath() +
						"/offline/config/integration/index.html" :
				cachedConfiguration.getEndpoints().get("integration");
		return integrationUrl;
	}

	/**
	 * Runs once the pager shows a page. It rebinds sharing to that page, records a read statistic,
	 * and rechecks the paywall for the new article.
	 */
	private ArticleViewPager.PageDisplayedListener getPageDisplayedListener() {
		return new ArticleViewPager.PageDisplayedListener() {

			@Override
			public void onPageDisplayed(ArticleView selectedView,int selectedPageIndex) {
				updateShareButton(selectedView, selectedPageIndex);
				logReadArticle(selectedView);
				if (paywallView != null) {
					paywallView.updatePaywall();
				}
			}
		};
	}

	/**
	 * The section title is whatever the dropdown header shows at logging time. The page comes from
	 * the view's current data item, which is cast to the adapter's page type.
	 */
	private void logReadArticle(ArticleView selectedView) {

		StatisticsService statService = ServiceFactory.getStatisticsService();
		IvyArticleViewPagerAdapter.IVYArticleViewPage page =
				(IvyArticleViewPagerAdapter.IVYArticleViewPage) selectedView
						.getCurrentDataSourceItem();
		String sectionTitle = getPageScrollerDropdownMenu().getHeaderText();

		StatPageInfo statPageInfo =
				statService.createStatPageInfo(getCurrentIssue(), sectionTitle,
						page.getArticleSummary());
		ServiceFactory.getStatisticsService().didOpenArticle(statPageInfo);

	}

	/**
	 * Mirrors logReadArticle but adds the share medium that ShareHelper reports back.
	 */
	private void logShareArticle(ArticleView selectedView, String shareMedium) {

		StatisticsService statService = ServiceFactory.getStatisticsService();
		IvyArticleViewPagerAdapter.IVYArticleViewPage page =
				(IvyArticleViewPagerAdapter.IVYArticleViewPage) selectedView
						.getCurrentDataSourceItem();
		String sectionTitle = getPageScrollerDropdownMenu().getHeaderText();

		StatShareInfo statShareInfo =
				statService.createStatShareInfo(getCurrentIssue(), sectionTitle,
						page.getArticleSummary(), shareMedium);
		ServiceFactory.getStatisticsService().didShareArticle(statShareInfo);
	}

	/**
	 * Returning false keeps this listener registered for the life of the pager. Each page change
	 * moves the ActiveArticles window, when one exists, and updates the header for the new index.
	 */
	private ArticleViewPager.PageChangedListener getPageChangedListener() {
		return new ArticleViewPager.PageChangedListener() {
			@Override public boolean shouldBeRemovedOnCallback() {
				return false;
			}

			@Override public void onPageChanged(int pageIndex) {
				if (activeArticles != null) {
					activeArticles.updateActiveArticleList(pageIndex);
				}
				getPageScrollerDropdownMenu()
						.initMenuHeaderText(pageIndex, getCurrentIssue(), adapter);
			}
		};
	}

	/**
	 * Forwards every web view display-state change to all hide-appbar listeners. On phones the set
	 * is empty, so nothing happens.
	 */
	public ArticleWebViewClient.OnDisplayStateListener getWebviewDisplayStateChangeListener() {
		return new ArticleWebViewClient.OnDisplayStateListener() {
			@Override public void onDisplayStateChanged(
					ArticleWebView articleWebView, String displayState) {
				for (HideAppbarOnScrollListener listener : hideAppbarOnScrollListener) {
					listener.onDisplayStateChanged(displayState);
				}
			}
		};
	}

	public ArticleViewPager getArticleViewPager() {
		return this.articleViewPager;
	}

	boolean isDifferentIssue = false;
	/**
	 * Responses whose hash matches the current one are ignored. A changed hash for the same issue
	 * id updates the existing adapter in place. A different issue id, or no adapter yet, builds a
	 * new one. Example: same id with a new hash goes to updateArticlesList; a first call goes to
	 * initAdapter. The header is refreshed only when there are pages.
	 */
	public void onIssueUpdated(IssueResponse issueResponse) {

		if (this.issueResponse == null ||
				!this.issueResponse.getHash().equals(issueResponse.getHash())) {
			// Reset on every accepted update so a previous issue switch does not leak into this
			// comparison.
			isDifferentIssue = false;
			if (this.issueResponse != null) {
				if (!getCurrentIssue().getId().equals(issueResponse.getIssue().getId())) {
					isDifferentIssue = true;
				}
			}
			this.issueResponse = issueResponse;
			getArticleViewPager().setBackgroundColor(Color.TRANSPARENT);
			if (adapter != null && !isDifferentIssue) {
				updateArticlesList(issueResponse.getIssue());
			} else {
				initAdapter(issueResponse.getIssue());
			}
			if (adapter.pageCount() > 0) {
				getPageScrollerDropdownMenu().initMenuHeaderText(
						getArticleViewPager().getSelectedPageIndex(), issueResponse.getIssue(),
						adapter);
			}
		}
	}
	
	/**
	 * Swaps the new article list into the existing adapter. It then hands the issue's modification
	 * dates to ActiveArticles and asks it for a silent refresh.
	 */
	private void updateArticlesList(Issue issue) {
		updateAdapter(issue);
		if (activeArticles != null) {
			activeArticles.updateActiveArticleLastModifiedDates(issue);
			activeArticles.updateActiveArticlesSilent();
		}
	}

	/**
	 * Before the adapter is replaced, the selected article's id is saved in the bundle so
	 * getCorrectArticleIndex can reopen the same article. An issue with no articles gets an
	 * adapter but no ActiveArticles, paywall or dropdown.
	 */
	private void initAdapter(Issue issue) {
		if (adapter != null && adapter.pageCount() > 0) {
			IvyArticleViewPagerAdapter.IVYArticleViewPage page =
					(IvyArticleViewPagerAdapter.IVYArticleViewPage)
							adapter.getPage(getArticleViewPager().getSelectedPageIndex());
			bundle.putString("articleId",
					page.getArticleId());
		}
		createAdapter(issue);
		if (adapter.pageCount() > 0) {
			if (activeArticles != null) {
				// The previous window is cleared before it is replaced, as onDestroy does.
				activeArticles.clear();
			}
			activeArticles = new ActiveArticles(issue, adapter, this);
			setRefreshArticleListener();
			int startIndex = getCorrectArticleIndex();
			activeArticles.updateActiveArticleList(startIndex);
			getArticleViewPager().selectPage(startIndex);
			// The paywall is set up only after the start page is selected, because its callbacks
			// query the selected page.
			initPaywallView();
			getPageScrollerDropdownMenu().initDropDownMenu(issue, startIndex, adapter,
					getArticleViewPager());
		}
	}

	/**
	 * Uses section order when the issue has sections and the raw article order otherwise. The
	 * pull-to-close hookup then runs on the pager's page views.
	 */
	private void createAdapter(Issue issue) {
		List<ArticleSummary> articleSummaries;
		if (issue.getSections() != null) {
			articleSummaries = buildArticleListOrderedBySection(issue);
		} else {
			articleSummaries = issue.getArticles();
		}
		this.adapter = new IvyArticleViewPagerAdapter(issue, articleSummaries);
		getArticleViewPager().setArticleViewPagerAdapter(adapter);
		setPullToCloseOverscroller();
	}

	/**
	 * Each ArticleView child of the pager gets its own translator tied to viewTransition's
	 * background and container, so viewTransition must already exist. On tablets each page also
	 * gets a hide-appbar listener, which is added to the shared set.
	 */
	private void setPullToCloseOverscroller() {
		for (int i = 0 ; i < getArticleViewPager().getChildCount() ; ++i) {
			View pageView = getArticleViewPager().getChildAt(i);
			if (pageView instanceof ArticleView) {
				ArticleWebView webView = ((ArticleView) pageView).getWebView();
				pullToCloseTranslator = new FlipXPullCloseTranslator
						(webView, viewTransition.getBackgroundView(),
								(ViewGroup) viewTransition.getViewContainer(),
								getArticleViewPager());
				pullToCloseTranslator.setOnCloseListener(onCloseListener);
				webView.setOverscrollTranslator(pullToCloseTranslator);

				if (TabletUtils.shouldUseTabletFeatures(getContext())) {
					HideAppbarOnScrollListener listener = new HideAppbarOnScrollListener(
							(View) pageScrollerDropdownMenu, (ArticleView) pageView);
					hideAppbarOnScrollListener.add(listener);
					webView.setOnScrollListener(listener);
				}
				if (pullBeginListener != null) {
					webView.addOnPullBeginListener(pullBeginListener);
				}
				if (pullReleaseListener != null) {
					webView.addOnPullReleaseListener(pullReleaseListener);
				}
			}
		}
	}

	/**
	 * When translators exist, the listener goes only to the one held in the field, the last
	 * created. Otherwise it is stored and applied by the next setPullToCloseOverscroller.
	 */
	public void setPullToCloseListener(FlipXPullCloseTranslator.OnCloseListener onCloseListener) {
		if (pullToCloseTranslator != null) {
			pullToCloseTranslator.setOnCloseListener(onCloseListener);
		} else {
			this.onCloseListener = onCloseListener;
		}
	}

	/**
	 * Returns 0 when no article id was requested. Otherwise it returns whatever index the adapter
	 * reports for that id.
	 */
	protected int getCorrectArticleIndex() {
		int startIndex = 0;
		if (bundle.containsKey("articleId")) {
			startIndex = adapter.getPageIndexByArticleId(
					bundle.getString("articleId"));
		}
		return startIndex;
	}

	/**
	 * Same list building as createAdapter, but the list goes into the current adapter through
	 * setArticlePages instead of a new adapter.
	 */
	private void updateAdapter(Issue issue) {
		List<ArticleSummary> articleSummaries;
		if (issue.getSections() != null) {
			articleSummaries = buildArticleListOrderedBySection(issue);
		} else {
			articleSummaries = issue.getArticles();
		}
		this.adapter.setArticlePages(issue, articleSummaries, getArticleViewPager());
	}

	/**
	 * A page refresh goes through ActiveArticles when an issue window exists. In single-article
	 * mode it goes straight to a related-article load.
	 */
	private void setRefreshArticleListener() {
		getArticleViewPager().setRefreshAction(new OnRefreshArticleListener() {
			@Override public void onRefreshArticle(int articleIndex, boolean refreshSilent) {
				IvyArticleViewPagerAdapter.IVYArticleViewPage articleViewPage =
						adapter.getIVYArticleViewPage(articleIndex);
				String articleId = articleViewPage.getArticleId();
				if (activeArticles != null) {
					activeArticles.updateActiveArticle(articleId);
				}
				else {
					loadRelatedArticle(articleId);
				}
			}
		});
	}

	/**
	 * Single-article mode: the adapter is built from the id and title with the current date and no
	 * issue. ActiveArticles is not created here, so refreshes use loadRelatedArticle. The only
	 * page is index 0.
	 */
	private void createGeneratedArticleSummary(String articleId, String sectionTitle) {
		adapter = new IvyArticleViewPagerAdapter(articleId, null, sectionTitle, new Date());
		getArticleViewPager().setArticleViewPagerAdapter(adapter);
		initPaywallView();
		setRefreshArticleListener();
		int startIndex = 0;
		loadRelatedArticle(articleId);
		getArticleViewPager().selectPage(startIndex);
	}

	/**
	 * The previous related load is cancelled before the new subscription is stored. "related" is
	 * passed as both publication and issue id, and those values reach loadArticleAssets.
	 */
	private void loadRelatedArticle(String articleId) {
		Observable<ArticleResponse> articleObsevable =
				ServiceFactory.getArticleService().getRelatedArticleById(articleId);
		if (relatedArticleSubscription != null) {
			relatedArticleSubscription.unsubscribe();
		}
		relatedArticleSubscription =
				articleObsevable.subscribe(getSubscriber("related",
						"related", articleId));
	}

	/**
	 * Orders articles by the issue's section items. Items that are not ARTICLE, or whose id is not
	 * in the article list, are skipped. Articles referenced by no section are dropped. Example:
	 * articles A, B, C with one section [B, non-article item, A] yields [B, A].
	 */
	public static List<ArticleSummary> buildArticleListOrderedBySection(Issue issue) {
		Map<String, ArticleSummary> articleHash = new HashMap<String, ArticleSummary>();
		for (ArticleSummary articleSummary : issue.getArticles()) {
			articleHash.put(articleSummary.getArticleId(), articleSummary);
		}

		List<ArticleSummary> articleSummaries = new ArrayList<ArticleSummary>();
		for (IssueSection issueSection : issue.getSections()) {
			for (IssueSectionItem issueSectionItem : issueSection.getItems()) {
				if (issueSectionItem.getType() == IssueSectionItemType.ARTICLE &&
						articleHash.containsKey(issueSectionItem.getId())) {
					articleSummaries.add(articleHash.get(issueSectionItem.getId()));
				}
			}
		}
		return articleSummaries;
	}

	/**
	 * Foreground subscriber. All UI work is posted to this view's message queue. If the view is
	 * detached, it waits for the next attach through a one-shot listener that removes itself.
	 * Asset loading in onNext starts at once, without waiting for attachment.
	 */
	@Override public Subscriber<ArticleResponse> getSubscriber(final String publicationId,
															   final String issueId,
															   final String articleId) {
		return new Subscriber<ArticleResponse>() {
			@Override public void onCompleted() {

			}

			@Override public void onError(Throwable e) {
				// UI updates are deferred until the view is attached to a window.
				if (isAttachedToWindow) {
					postOnErrorRunnable();
				} else {
					addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View v) {
							removeOnAttachStateChangeListener(this);
							postOnErrorRunnable();
						}

						@Override
						public void onViewDetachedFromWindow(View v) {

						}
					});
				}
			}

			private void postOnErrorRunnable() {
				post(new Runnable() {
					@Override
					public void run() {
						// The index is looked up when the runnable runs, not at subscription, so
						// it follows the adapter current at that moment. The page is then marked
						// with a retryable error and reloaded.
						int pageIndex = adapter.getPageIndexByArticleId(articleId);
						IvyArticleViewPagerAdapter.IVYArticleViewPage articleViewPage = adapter.getIVYArticleViewPage(pageIndex);
						String title = articleViewPage.getName();
						articleViewPage.setErrorState(new ArticleViewPageError(title,
								getContext().getString(R.string.pagescroller_could_not_load_article),
								true));

						getArticleViewPager().reloadArticleWithIndex(pageIndex);
					}
				});
			}

			// The portrait format of the loaded article is passed to loadArticleAssets before any
			// UI update.
			@Override public void onNext(final ArticleResponse articleResponse) {
				ServiceFactory.getArticleService()
						.loadArticleAssets(publicationId, issueId,
								articleResponse.getArticle().getFormats()
										.get(ArticleFormatType.FORMAT_PORTRAIT));

				if (isAttachedToWindow) {
					postOnNextRunnable(articleResponse);
				} else {
					addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View v) {
							removeOnAttachStateChangeListener(this);
							postOnNextRunnable(articleResponse);
						}

						@Override
						public void onViewDetachedFromWindow(View v) {

						}
					});
				}
			}

			// Replaces the article data, clears any earlier error, reloads that page and rechecks
			// the paywall. If the page is selected, sharing is rebound to its updated page data.
			private void postOnNextRunnable(final ArticleResponse articleResponse) {
				post(new Runnable() {
					@Override public void run() {
						int pageIndex = adapter.getPageIndexByArticleId(articleResponse.getArticle()
								.getArticleId());
						adapter.updateArticle(articleResponse.getArticle());
						adapter.getIVYArticleViewPage(pageIndex).setErrorState(null);
						getArticleViewPager().reloadArticleWithIndex(pageIndex);
						if (paywallView != null) {
							paywallView.updatePaywall();
						}
						if (getArticleViewPager().getSelectedPageIndex() == pageIndex) {
							updateShareButton(pageIndex);
						}
					}
				});
			}
		};
	}

	/**
	 * Silent subscriber for background refreshes. onError posts without waiting for attachment,
	 * and onNext updates the adapter directly on whichever thread emits it.
	 */
	@Override public Subscriber<ArticleResponse> getSilentSubscriber(final String publicationId,
																	 final String issueId,
																	 final String articleId) {
		return new Subscriber<ArticleResponse>() {
			@Override public void onCompleted() {

			}

			@Override public void onError(Throwable e) {
				post(new Runnable() {
					@Override public void run() {
						int pageIndex = adapter.getPageIndexByArticleId(articleId);
						IvyArticleViewPagerAdapter.IVYArticleViewPage articleViewPage =
								adapter.getIVYArticleViewPage(pageIndex);
						String title = articleViewPage.getName();
						articleViewPage.setErrorState(
								new ArticleViewPageError(title, getContext().getString(
										R.string.pagescroller_could_not_load_article), true));

						getArticleViewPager().reloadArticleWithIndex(pageIndex);
					}
				});
			}

			@Override public void onNext(final ArticleResponse articleResponse) {
				ServiceFactory.getArticleService().loadArticleAssets(publicationId, issueId,
						articleResponse.getArticle().getFormats()
								.get(ArticleFormatType.FORMAT_PORTRAIT));
				int pageIndex = adapter.getPageIndexByArticleId(
						articleResponse.getArticle().getArticleId());
				adapter.updateArticle(articleResponse.getArticle());
				adapter.getIVYArticleViewPage(pageIndex).setErrorState(null);
				if (paywallView != null) {
					paywallView.updatePaywall();
				}
				// The selected page is not reloaded, so the page being read is not redrawn under
				// the reader; only its share binding is refreshed. Other pages are reloaded with
				// the new data.
				if (getArticleViewPager().getSelectedPageIndex() != pageIndex) {
					getArticleViewPager().reloadArticleWithIndex(pageIndex);
				} else {
					updateShareButton(pageIndex);
				}
			}
		};
	}

	/**
	 * Reapplies the last issue to the adapter in place and triggers a silent refresh through
	 * ActiveArticles.
	 */
	public void onResume() {
		if (issueResponse != null) {
			updateArticlesList(issueResponse.getIssue());
		}
	}

	/**
	 * Stops in-flight article loads but keeps the adapter and window for onResume. onDestroy
	 * instead clears the window.
	 */
	public void onPause() {
		if (activeArticles != null) {
			activeArticles.unsubscribeActiveArticles();
		}
		if (relatedArticleSubscription != null) {
			relatedArticleSubscription.unsubscribe();
		}
	}

	protected void onDestroy() {
		if (activeArticles != null) {
			activeArticles.clear();
		}

		if (relatedArticleSubscription != null) {
			relatedArticleSubscription.unsubscribe();
		}
	}

	/**
	 * getCurrentIssue may be null here if no issue was loaded. The read is logged immediately,
	 * against the page view the pager selected.
	 */
	public void initSingleArticle(String articleId, String title) {
		createGeneratedArticleSummary(articleId, title);
		getPageScrollerDropdownMenu().initMenuHeaderText(0, getCurrentIssue(), adapter);
		logReadArticle(articleViewPager.getSelectedPageView());
	}

	/**
	 * Requires an issue-backed window, since activeArticles is dereferenced. The window, selection
	 * and header all move to the article's index.
	 */
	public void selectArticleId(String id) {
		int index = adapter.getPageIndexByArticleId(id);
		activeArticles.updateActiveArticleList(index);
		getArticleViewPager().selectPage(index);
		getPageScrollerDropdownMenu().initMenuHeaderText(index, getCurrentIssue(), adapter);
	}

	public boolean isSelectedArticleLoaded() {
		return articleViewPager.getSelectedPageView().isArticleLoaded();
	}

	public boolean isSelectedArticleErrorState() {
		return articleViewPager.getSelectedPageView().isArticleError();
	}

	/**
	 * While the selected web view is consuming touch, back exits its fullscreen layer through
	 * JavaScript and returns null. Otherwise hide-appbar listeners are told the scroller is
	 * closing, and the selected article id is returned, or null if there is no adapter.
	 */
	public String onBackPressed() {
		String articleId;
		if (getArticleViewPager() != null && getArticleViewPager().getSelectedPageView() != null
				&& getArticleViewPager().getSelectedPageView().shouldWebViewConsumeTouch()) {
			getArticleViewPager().getSelectedPageView()
					.loadJavaScript("javascript:app.fullscreenLayer.exitFullscreen();");
			articleId = null;
		} else {
			int selectedPageIndex = getArticleViewPager().getSelectedPageIndex();
			for (HideAppbarOnScrollListener listener : hideAppbarOnScrollListener) {
				listener.onPageScrollerClose(selectedPageIndex);
			}
			articleId = getArticleIdForIndex(selectedPageIndex);
		}
		return articleId;
	}

	public String getArticleIdForIndex(int index) {
		return adapter != null
				? adapter.getPage(index).getArticleId()
				: null;
	}

	public ViewTransitioner getViewTransition() {
		return viewTransition;
	}

	/**
	 * The header colour string is parsed with Color.parseColor, which throws
	 * IllegalArgumentException on an unrecognised format.
	 */
	public void doEnterAnimation(boolean animateHeader, View clickedView) {
		viewTransition.doEnterAnimation(animateHeader, clickedView,
				Color.parseColor(getPageScrollerDropdownMenu().getSelectedColor()));
	}

	public void doEnterAnimationFadeIn() {
		viewTransition.doEnterAnimationFadeIn();
	}

	public void doExitAnimation(View transitionView) {
		viewTransition.doExitAnimation(transitionView);
	}

	public View getShareButton() {
		return shareButton;
	}

	public void reloadAllArticles() {
		getArticleViewPager().reloadAllArticles();
	}

	/**
	 * Reloads only the neighbouring pages. A neighbour index equal to the selected one is skipped,
	 * for example on a single-page adapter, so the selected page is never reloaded here.
	 */
	public void reloadArticlesExceptSelected() {
		if (getArticleViewPager().getPrevPageIndex()
				!= getArticleViewPager().getSelectedPageIndex()) {
			getArticleViewPager().reloadArticleWithIndex(getArticleViewPager().getPrevPageIndex());
		}

		if (getArticleViewPager().getNextPageIndex()
				!= getArticleViewPager().getSelectedPageIndex()) {
			getArticleViewPager().reloadArticleWithIndex(getArticleViewPager().getNextPageIndex());
		}
	}

	/**
	 * Creates the transitioner once, on the first layout, when the parent is known. It assumes the
	 * parent is a ViewGroup and uses its first child.
	 */
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (viewTransition == null) {
			viewTransition = new ViewTransitioner(this,
					(View) getParent(),
					((ViewGroup) getParent()).getChildAt(0));
		}
	}

	/**
	 * Returns an empty string rather than null when no issue has been applied.
	 */
	public String getCurrentIssueId() {
		return issueResponse == null ? "" : getCurrentIssue().getId();
	}

	private Issue getCurrentIssue() {
		return issueResponse == null ? null : issueResponse.getIssue();
	}

	public void setViewTransitioner(ViewTransitioner viewTransitioner) {
		this.viewTransition = viewTransitioner;
	}

	public void setPullBeginListener(OverscrollWebView.OnPullBeginListener pullBeginListener) {
		this.pullBeginListener = pullBeginListener;
	}

	public void setPullReleaseListener(OverscrollWebView.OnPullReleaseListener pullReleaseListener) {
		this.pullReleaseListener = pullReleaseListener;
	}

	/**
	 * This and isRunningIntroAnim dereference viewTransition, so they need the first layout or
	 * setViewTransitioner to have happened.
	 */
	public void setTransitionCancelClick(OnClickListener transitionCancelClick) {
		viewTransition.setCancelClick(transitionCancelClick);
	}

	public boolean isRunningIntroAnim() {
		return viewTransition.isRunningIntroAnim();
	}

	/**
	 * Releases the pager and paywall views. Subscriptions are handled separately by onPause and
	 * onDestroy.
	 */
	public void destroy() {
		if(articleViewPager != null) {
			articleViewPager.destroy();
		}
	    if(paywallView != null) {
	        paywallView.destroy();
	    }
	}
}
