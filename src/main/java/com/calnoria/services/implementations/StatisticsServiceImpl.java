/*
 * Sends application and reading events to every registered statistics provider. Providers arrive
 * through addStatisticsProvider, which the constructor lets a CustomApplication call from its
 * registration hook. Each event method logs and then calls the matching method on each provider.
 * Article, issue, home-screen and share events also pass a StatUser built fresh from the device
 * identifier and the user service's current login and access state, while the app lifecycle events
 * pass none. The two create methods turn an issue and an article summary into the record types
 * that didOpenArticle and didShareArticle take.
 */
package com.calnoria.services.implementations;

import android.app.Application;
import android.util.Log;

import com.calnoria.sdk.security.UserAuthenticationProvider;
import com.calnoria.sdk.statistics.StaticticsProvider;
import com.calnoria.sdk.statistics.model.StatPageInfo;
import com.calnoria.sdk.statistics.model.StatShareInfo;
import com.calnoria.sdk.statistics.model.StatUser;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.interfaces.CustomApplication;
import com.calnoria.services.interfaces.StatisticsService;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.model.issue.Issue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class StatisticsServiceImpl implements StatisticsService {

    /**
     * Keyed by provider id; being a HashMap, it calls providers in no fixed order.
     */
    private final Map<String, StaticticsProvider> statisticsProviders = new HashMap<String, StaticticsProvider>();

    /**
     * Providers exist only if the application implements CustomApplication; otherwise the map
     * stays empty and every event does nothing but log.
     */
    public StatisticsServiceImpl(Configuration config, Application customApplication) {
        if (customApplication instanceof CustomApplication) {
            ((CustomApplication) customApplication).registerStatisticsServiceModules(config, this);
        }
    }

    @Override
    public void addStatisticsProvider(String providerId, StaticticsProvider statisticsProvider){
        statisticsProviders.put(providerId, statisticsProvider);
    }

    /**
     * Lifecycle events, unlike the reading events below, send no StatUser, so they never query the
     * user service.
     */
    @Override
    public void appDidLaunch() {
        Log.d("StatisticsServiceImpl", "appDidLauch: "+ statisticsProviders.size());
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.appDidLaunch();
        }
    }

    @Override
    public void appDidBecomeActive() {
        Log.d("StatisticsServiceImpl", "appDidBecomeActive");
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.appDidBecomeActive();
        }
    }

    @Override
    public void appDidBecomeInactive() {
        Log.d("StatisticsServiceImpl", "appDidBecomeInactive");
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.appDidBecomeInactive();
        }
    }

    @Override
    public void didOpenArticle(StatPageInfo pageInfo) {
        Log.d("StatisticsServiceImpl", "didOpenArticle: "+pageInfo);
        // Built per event, so it reflects who is logged in at that moment.
        StatUser user = createStatUser();
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.didOpenArticle(pageInfo, user);
        }
    }

    @Override
    public void didCloseArticle() {
        Log.d("StatisticsServiceImpl", "didCloseArticle");
        StatUser user = createStatUser();
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.didCloseArticle(user);
        }
    }

    @Override
    public void didOpenTableOfContentsForIssue(String publicationId, String issueId, String issueTitle, Date issueDate) {
        Log.d("StatisticsServiceImpl", "didOpenTableOfContentsForIssue: "+issueId+", "+issueTitle);
        StatUser user = createStatUser();
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.didOpenTableOfContentsForIssue(publicationId, issueId, issueTitle, issueDate, user);
        }
    }

    @Override
    public void didCloseTableOfContentsForIssue() {
        Log.d("StatisticsServiceImpl", "didCloseTableOfContentsForIssue");
        StatUser user = createStatUser();
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.didCloseTableOfContentsForIssue(user);
        }
    }

    @Override
    public void didEnterHomeScreen(String name) {
        Log.d("StatisticsServiceImpl", "didEnterHomeScreen");
        StatUser user = createStatUser();
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.didEnterHomeScreen(name, user);
        }
    }

    @Override
    public void didExitHomeScreen(String name) {
        Log.d("StatisticsServiceImpl", "didExitHomeScreen");
        StatUser user = createStatUser();
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.didExitHomeScreen(name, user);
        }
    }

    @Override
    public void didShareArticle(StatShareInfo shareInfo) {
        Log.d("StatisticsServiceImpl", "didShareArticle: "+shareInfo);
        StatUser user = createStatUser();
        for(StaticticsProvider staticticsProvider : statisticsProviders.values()){
            staticticsProvider.didShareArticle(shareInfo, user);
        }
    }

    @Override
    public StatPageInfo createStatPageInfo(Issue issue, String sectionTitle, ArticleSummary articleSummary) {
        final StatPageInfo pageInfo = new StatPageInfo();
        pageInfo.setArticleId(articleSummary.getArticleId());
        pageInfo.setArticleLiveDate(articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getCreated());
        pageInfo.setArticleTitle(articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getTitle());
        pageInfo.setSectionTitle(sectionTitle);
        pageInfo.setShareUrl(articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getShareUrl());
        if (issue != null) {
            pageInfo.setIssueId(issue.getId());
            pageInfo.setIssueDate(issue.getIssueDate());
            pageInfo.setIssueLiveDate(issue.getLiveStartDate());
            pageInfo.setPublicationId(issue.getPublicationId());
        }

        return pageInfo;
    }

    @Override
    public StatShareInfo createStatShareInfo(Issue issue, String sectionTitle, ArticleSummary articleSummary, String shareMedium) {
        final StatShareInfo shareInfo = new StatShareInfo();
        shareInfo.setArticleId(articleSummary.getArticleId());
        shareInfo.setArticleLiveDate(articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getCreated());
        shareInfo.setArticleTitle(articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getTitle());
        shareInfo.setSectionTitle(sectionTitle);
        if (issue != null) {
            shareInfo.setIssueId(issue.getId());
            shareInfo.setIssueDate(issue.getIssueDate());
            shareInfo.setIssueLiveDate(issue.getLiveStartDate());
            shareInfo.setPublicationId(issue.getPublicationId());
        }
        shareInfo.setShareMedium(shareMedium);

        return shareInfo;
    }

    /**
     * Collects into a set the ids of the authentication providers that report isLoggedIn. With two
     * providers of which only one is logged in, the set holds just that one id. The
     * products-by-provider map from getUserAccessIds is set on the user directly.
     */
    private StatUser createStatUser() {
        StatUser statUser = new StatUser();

        statUser.setUniqueIdentifier(ServiceFactory.getDeviceInfo().getDeviceIdentifier());

        List<String> loggedInProviders = new ArrayList<>();
        Map<String, UserAuthenticationProvider> providers = ServiceFactory.getUserService().getAuthenticationProviders();
        for (Map.Entry<String, UserAuthenticationProvider> entry : providers.entrySet()) {
            if (entry.getValue().isLoggedIn()) {
                loggedInProviders.add(entry.getKey());
            }
        }

        statUser.setProviders(new HashSet<>(loggedInProviders));

        Map<String, List<String>> productsByProvider = ServiceFactory.getUserService().getUserAccessIds();
        statUser.setProductsByProvider(productsByProvider);

        return statUser;
    }
}
