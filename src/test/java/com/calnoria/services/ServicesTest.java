/*
 * Exercises the services that ServiceFactory hands out, mostly after server() and a blocking wait
 * on the configuration, which these tests fetch before any other network-backed service call. The
 * publication test reads once from the network, drops the factory's services with
 * ServiceFactory.clear(), and reads again to see the stored copy and its hash come back. The
 * favourites and offline tests check ordering and persistence through fresh reads. The image test
 * runs its own one-connection socket server and uses two latches to hold its reply until a second
 * subscriber to the same image has left.
 */
package com.calnoria.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnoria.AppTest;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.ImageResponse;
import com.calnoria.services.implementations.responses.PublicationResponse;
import com.calnoria.services.model.Summary;
import com.calnoria.services.model.image.IMBOImage;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.ImageDimensions;
import com.calnoria.services.model.offline.OfflineIssue;
import com.calnoria.services.storage.OfflineStorage;
import com.calnoria.services.utils.JsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/** The services as ServiceFactory joins them, against the stand-in content server. */
public class ServicesTest extends AppTest {

    @Test
    public void storedPublicationAndEtagSurviveReloadAndA304KeepsTheStoredCopy() throws InterruptedException {
        server();
        // Blocks for at most 20 seconds on the first configuration, so a stalled configuration
        // fails the test with an exception instead of hanging it.
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        List<PublicationResponse> first = collectPublication();
        waitFor("publication from the server", () -> first.size() == 1);
        assertFalse(first.get(0).isFromLocal());
        assertFalse(first.get(0).getHash().isEmpty());
        Thread.sleep(500); // the copy is written right after it is emitted

        // After clearing, collectPublication goes through newly built services, so the next
        // emission must report isFromLocal with the same hash and issue count as the network copy.
        ServiceFactory.clear();
        List<PublicationResponse> second = collectPublication();
        waitFor("stored publication", () -> second.size() == 1);
        assertTrue(second.get(0).isFromLocal());
        assertEquals(first.get(0).getHash(), second.get(0).getHash());
        assertEquals(first.get(0).getPublication().getIssues().size(), second.get(0).getPublication().getIssues().size());
        Thread.sleep(1500); // the refresh answers 304: nothing new comes
        // One response after the wait shows the refresh emitted nothing; a second entry would mean
        // the 304 still produced a new publication.
        assertEquals(1, second.size());
    }

    private static List<PublicationResponse> collectPublication() {
        // Synchronized because the subscription may add from another thread while the test polls
        // size().
        List<PublicationResponse> responses = Collections.synchronizedList(new ArrayList<>());
        // Returns at once without waiting; errors are only printed, so a failed load shows up as
        // the list staying empty.
        ServiceFactory.getPublicationService().getPublicationById("daily")
                .subscribe(responses::add, Throwable::printStackTrace);
        return responses;
    }

    @Test
    public void favoritesComeBackNewestFirst() throws InterruptedException {
        server();
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        ServiceFactory.getFavouriteService().addFavorite("daily", "issue-1");
        // The 5 ms pause keeps the two additions apart in time, so newest-first ordering has a
        // defined answer: issue-2 before issue-1.
        Thread.sleep(5);
        ServiceFactory.getFavouriteService().addFavorite("daily", "issue-2");

        List<Summary> favorites = ServiceFactory.getFavouriteService().listFavoritesOrderedByDate().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        assertEquals(2, favorites.size());
        assertEquals("issue-2", favorites.get(0).getIssueId());
        assertEquals("issue-1", favorites.get(1).getIssueId());
        assertEquals(Summary.Type.ISSUE, favorites.get(0).getType());

        // After removing issue-2 one entry remains; only the count is checked, not that it is
        // issue-1.
        ServiceFactory.getFavouriteService().removeFavorite("daily", "issue-2");
        favorites = ServiceFactory.getFavouriteService().listFavoritesOrderedByDate().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        assertEquals(1, favorites.size());
    }

    @Test
    public void offlineStatusAndProgressSurviveANewStorage() {
        // The second OfflineStorage reads what the first wrote, so status, 0.4 progress, error
        // type and message must all be persisted rather than held in the first object.
        OfflineStorage storage = new OfflineStorage(RuntimeEnvironment.getApplication());
        storage.addOfflineIssue("daily", "issue-1");
        storage.setStatusFailed("daily", "issue-1", 0.4f, OfflineIssue.ErrorType.NETWORK, "no network");

        OfflineIssue issue = new OfflineStorage(RuntimeEnvironment.getApplication()).getOfflineIssue("daily", "issue-1");
        assertEquals(OfflineIssue.Status.FAILED, issue.getStatus());
        // Compared with a 0.001 tolerance because progress is a float.
        assertEquals(0.4f, issue.getProgress(), 0.001f);
        assertEquals(OfflineIssue.ErrorType.NETWORK, issue.getErrorType());
        assertEquals("no network", issue.getErrorMessage());
    }

    @Test
    public void anImageLeftByOneOfItsTwoSubscribersStillReachesTheOther() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 picks a free port on the loopback address, and the thread below accepts a single
        // connection.
        try (ServerSocket images = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // An image server that answers only once the test lets it.
            new Thread(() -> {
                try (Socket socket = images.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads request lines until the blank line that ends the HTTP head; any body
                    // is ignored.
                    while (!request.readLine().isEmpty()) {
                        // the request's head
                    }
                    // asked tells the test the request arrived; answer then holds the reply until
                    // the second subscriber has unsubscribed.
                    asked.countDown();
                    answer.await();
                    byte[] png = Files.readAllBytes(Paths.get("stubs/content/images/placeholder.png"));
                    OutputStream out = socket.getOutputStream();
                    // Content-Length and Connection: close tell the client where the PNG ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(png);
                } catch (IOException | InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            // The requested 400x300 is half of the original 800x600 on each side.
            Image image = JsonHelper.getObjectMapper().readValue("{\"baseUrl\": \"http://localhost:" + images.getLocalPort()
                    + "/\", \"identifier\": \"cover\", \"originalDimensions\": {\"width\": 800, \"height\": 600}}", IMBOImage.class);
            ImageDimensions size = new ImageDimensions(400, 300);
            List<ImageResponse> kept = Collections.synchronizedList(new ArrayList<>());
            ServiceFactory.getImageService().getImageResourceByUrl("daily", "issue-1", image, size).subscribe(kept::add, Throwable::printStackTrace);
            // Waiting for asked puts the request in flight first, so the next unsubscribe happens
            // while the image is still loading.
            assertTrue(asked.await(20, TimeUnit.SECONDS));

            // A recycled view leaves the same image while it loads.
            ServiceFactory.getImageService().getImageResourceByUrl("daily", "issue-1", image, size).subscribe().unsubscribe();
            answer.countDown();
            waitFor("the image", () -> kept.size() == 1);
        }
    }
}
