/*
 * Keeps the user's favorite issues in favorite storage, and mirrors each add and removal into the
 * offline service while a shared-preferences flag is on. That flag reads as on until it is first
 * written. Listing reads the stored favorites, requests each distinct publication once and fills
 * in the matching issue summary on each favorite in place. It then requests single issues only for
 * favorites still lacking a summary, and turns each favorite into a Summary in storage order.
 * Failed requests are swallowed, so such a favorite falls back to a placeholder built from its
 * stored title.
 */
package com.calnoria.services.implementations;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.implementations.responses.PublicationResponse;
import com.calnoria.services.interfaces.FavoriteService;
import com.calnoria.services.model.Favorite;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.Summary;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.model.issue.IssueSummary;
import com.calnoria.services.model.issue.IssueSummaryPlaceholder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FavoriteServiceImpl implements FavoriteService {

    /**
     * Name of the preferences file holding the offline flag; setAvailableOffline and
     * isAvailableOffline must use the same file and key, or the flag would be written and read in
     * different places.
     */
    private static final String PREFS_OFFLINE = "PREFS_OFFLINE";
    private static final String PREFS_OFFLINE_ENABLED = "PREFS_OFFLINE_ENABLED";

    private Context context;

    public FavoriteServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void addFavorite(String pubId, String issueId) {
        // The favorite is stored whether or not offline mode is on; turning offline mode on later
        // copies every stored favorite, so nothing is lost by skipping the offline step here.
        ServiceFactory.getFavouriteStorage().addFavorite(pubId, issueId);

        if (isAvailableOffline()) {
            ServiceFactory.getOfflineService().addToOffline(pubId, issueId);
        }
    }

    @Override
    public void removeFavorite(String pubId, String issueId) {
        // Mirrors addFavorite: the stored favorite goes first, and the offline copy is dropped
        // only while offline mode is on, since turning it off removes all offline content at once.
        ServiceFactory.getFavouriteStorage().removeFavorite(pubId, issueId);

        if (isAvailableOffline()) {
            ServiceFactory.getOfflineService().removeFromOffline(pubId, issueId);
        }
    }

    @Override
    public boolean isFavorite(String pubId, String issueId) {
        return ServiceFactory.getFavouriteStorage().isFavorite(pubId, issueId);
    }

    @Override
    public void updateFavoriteTitle(final String pubId, final String issueId) {

        // Runs fire-and-forget: it subscribes on the io scheduler, handles the result on
        // computation and uses only the first response. Any error becomes an empty stream, so a
        // failed lookup leaves the stored title unchanged and never reaches the caller.
        ServiceFactory.getPublicationService()
                .getPublicationById(pubId)
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .onErrorResumeNext(Observable.<PublicationResponse>empty())
                .subscribe(new Action1<PublicationResponse>() {
                    @Override
                    public void call(PublicationResponse publicationResponse) {
                        // Scans every issue of the publication; if the issue id is absent nothing
                        // is written, and a duplicated id writes the title once per match.
                        for (IssueSummary issueSummary : publicationResponse.getPublication().getIssues()) {
                            if (issueSummary.getId().equals(issueId)) {
                                ServiceFactory.getFavouriteStorage().updateTitle(pubId, issueId, issueSummary.getTitle());
                            }
                        }
                    }
                });

    }

    @Override
    public Observable<List<Summary>> listFavoritesOrderedByDate() {
        // Storage is read only when someone subscribes, on the computation scheduler set at the
        // end, not when this method is called.
        return Observable.create(new Observable.OnSubscribe<List<Favorite>>() {
            @Override
            public void call(Subscriber<? super List<Favorite>> subscriber) {
                List<Favorite> favorites = ServiceFactory.getFavouriteStorage().listFavoritesOrderedByDate();
                subscriber.onNext(favorites);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<List<Favorite>, Observable<List<Summary>>>() {
            @Override
            public Observable<List<Summary>> call(final List<Favorite> favorites) {
                // The stored list itself is the collect seed, so each publication response fills
                // summaries into the same Favorite objects, and their date order survives however
                // the merged responses arrive. With no favorites the merge completes at once,
                // collect still emits the empty list, and the chain yields an empty result.
                return Observable.merge(createPublicationObservables(favorites))
                        .collect(new Func0<List<Favorite>>() {
                            public List<Favorite> call() {
                                return favorites;
                            }
                        }, updateFavoritesWithSummaryFromPublication())
                        .flatMap(fetchIssueSummariesFromIssues())
                        .map(mapFavoriteListToSummaryList());
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Builds one request per distinct publication id, using a HashMap so repeats share one entry:
     * favorites on publications A, A and B give two requests. Each takes only the first response
     * and turns errors into an empty stream, so one failing publication does not end the merge.
     */
    private Iterable<Observable<PublicationResponse>> createPublicationObservables(List<Favorite> favorites) {
        Map<String, Observable<PublicationResponse>> publicationObservableList = new HashMap<>();

        for (Favorite favorite : favorites) {
            if (!publicationObservableList.containsKey(favorite.getPubId())) {
                publicationObservableList.put(favorite.getPubId(), ServiceFactory.getPublicationService().getPublicationById(favorite.getPubId()).first().onErrorResumeNext(Observable.<PublicationResponse>empty()));
            }
        }

        return publicationObservableList.values();
    }

    /**
     * Collect step run once per publication response. Each favorite of that publication whose
     * issue id is in the issue list gets that issue's summary, and a changed title is persisted to
     * storage. Favorites whose issue is not listed keep no summary and are left to the per-issue
     * pass.
     */
    private Action2<List<Favorite>, PublicationResponse> updateFavoritesWithSummaryFromPublication() {
        return new Action2<List<Favorite>, PublicationResponse>() {
            @Override
            public void call(List<Favorite> favorites, PublicationResponse publicationResponse) {

                String pubId = publicationResponse.getPublication().getId();
                Map<String, IssueSummary> issueMap = createIssueMap(publicationResponse);
                for (Favorite favorite : favorites) {
                    if (favorite.getPubId().equals(pubId)) {
                        if (issueMap.containsKey(favorite.getIssueId())) {
                            favorite.setSummary(issueMap.get(favorite.getIssueId()));
                            // Update favs title if it has changed
                            if (!favorite.getTitle().equals(issueMap.get(favorite.getIssueId()).getTitle())) {
                                ServiceFactory.getFavouriteStorage().updateTitle(favorite.getPubId(), favorite.getIssueId(), issueMap.get(favorite.getIssueId()).getTitle());

                            }
                        }
                    }
                }
            }

            // Indexes the publication's issues by id for the lookups above; if two issues share an
            // id, the later one wins.
            private Map<String, IssueSummary> createIssueMap(PublicationResponse publicationResponse) {
                Map<String, IssueSummary> issueMap = new HashMap<String, IssueSummary>();
                Publication pub = publicationResponse.getPublication();
                for (IssueSummary issueSummary : pub.getIssues()) {
                    issueMap.put(issueSummary.getId(), issueSummary);
                }

                return issueMap;
            }
        };
    }

    /**
     * Second pass: requests individual issues only for favorites that no publication response
     * covered, and attaches each returned issue as their summary.
     */
    private Func1<List<Favorite>, Observable<List<Favorite>>> fetchIssueSummariesFromIssues() {
        return new Func1<List<Favorite>, Observable<List<Favorite>>>() {
            @Override
            public Observable<List<Favorite>> call(final List<Favorite> favorites) {

                final List<Observable<IssueResponse>> issueObservables = createIssueObservableList(favorites);
                // When every favorite already has a summary, the list passes through unchanged and
                // no issue requests are made.
                if (issueObservables.isEmpty()) {
                    return Observable.just(favorites);
                } else {
                    return Observable.merge(issueObservables).collect(new Func0<List<Favorite>>() {
                        public List<Favorite> call() {
                            return favorites;
                        }
                    }, updateFavoritesWithSummaryFromIssues());
                }

            }

            // One request per favorite still lacking a summary, each taking its first response,
            // with errors swallowed so the merge still completes.
            private List<Observable<IssueResponse>> createIssueObservableList(List<Favorite> favorites) {
                List<Observable<IssueResponse>> issueObservables = new ArrayList<Observable<IssueResponse>>();
                for (Favorite favorite : favorites) {
                    if (!favorite.hasSummary()) {
                        issueObservables.add(ServiceFactory.getIssueService().getIssueById(favorite.getPubId(), favorite.getIssueId()).first().onErrorResumeNext(Observable.<IssueResponse>empty()));
                    }
                }

                return issueObservables;
            }

            private Action2<List<Favorite>, IssueResponse> updateFavoritesWithSummaryFromIssues() {
                return new Action2<List<Favorite>, IssueResponse>() {
                    @Override
                    public void call(List<Favorite> favorites, IssueResponse issueResponse) {

                        // A favorite matches only when both its publication id and its issue id
                        // equal the issue's; the Issue object itself is stored as the summary.
                        Issue issue = issueResponse.getIssue();
                        for (Favorite favorite : favorites) {
                            if (favorite.getPubId().equals(issue.getPublicationId())) {
                                if (favorite.getIssueId().equals(issue.getIssueId())) {
                                    favorite.setSummary(issue);
                                }
                            }
                        }

                    }
                };
            }
        };
    }

    /**
     * Produces exactly one Summary per favorite, in list order, so the result has the same length
     * as the stored favorites. A favorite still without a summary after both passes gets a
     * placeholder built from its stored ids and title.
     */
    private Func1<List<Favorite>, List<Summary>> mapFavoriteListToSummaryList() {
        return new Func1<List<Favorite>, List<Summary>>() {
            @Override
            public List<Summary> call(List<Favorite> favorites) {
                List<Summary> issueSummaries = new ArrayList<>();
                for (Favorite favorite : favorites) {
                    if (favorite.hasSummary()) {
                        issueSummaries.add(favorite.getSummary());
                    } else {
                        issueSummaries.add(new IssueSummaryPlaceholder(favorite.getPubId(), favorite.getIssueId(), favorite.getTitle()));
                    }
                }

                return issueSummaries;
            }
        };
    }

    @Override
    public void setAvailableOffline(boolean state) {
        // commit writes synchronously, so isAvailableOffline already returns the new value while
        // the offline copies below are being queued or removed.
        SharedPreferences settings = context.getSharedPreferences(PREFS_OFFLINE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_OFFLINE_ENABLED, state);
        editor.commit();

        if (state) {
            // Turning offline mode on copies every existing favorite, not only ones added
            // afterwards; turning it off removes all offline content in one call rather than per
            // favorite.
            List<Favorite> favorites = ServiceFactory.getFavouriteStorage().listFavoritesOrderedByDate();
            for (Favorite favorite : favorites) {
                ServiceFactory.getOfflineService().addToOffline(favorite.getPubId(), favorite.getIssueId());
            }
        } else {
            ServiceFactory.getOfflineService().removeAllFromOffline();
        }
    }

    @Override
    public boolean isAvailableOffline() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_OFFLINE, Context.MODE_PRIVATE);
        // Defaults to true, so offline copying is on until setAvailableOffline(false) is first
        // called.
        return settings.getBoolean(PREFS_OFFLINE_ENABLED, true);
    }


}
