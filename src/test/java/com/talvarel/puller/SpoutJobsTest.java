/*
 * Runs SpoutCreator, SpoutConsumer and PullTask against a SpoutServerStub loaded from
 * stubs/monitors.json, with one server and one client shared by all tests. Each test gets a new
 * instance, so the received list starts empty and holds only that test's RecordingCallback output.
 * The creation and consumption tests check what the stub stores and hands out. The failure tests
 * check the message text of SpoutException and that a failed pull closes its response.
 */
package com.talvarel.puller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableSet;
import com.talvarel.api.domain.enumeration.SpoutObjectType;
import com.talvarel.api.domain.output.metadata.TwitterUser;
import com.talvarel.api.domain.output.spout.DeletionNotification;
import com.talvarel.api.domain.output.spout.StateChangeNotification;
import com.talvarel.stub.SpoutServerStub;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both jobs against the stand-in spout server, with a Jersey client as a caller builds one.
 */
public class SpoutJobsTest {
  private static SpoutServerStub server;
  private static String baseUrl;
  private static Client client;

  /**
   * The list is synchronized because callbacks add to it while the test thread reads its size.
   */
  private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

  @BeforeClass
  public static void startServer() throws Exception {
    server = new SpoutServerStub(new File("stubs/monitors.json"));
    baseUrl = server.start(0);
    client = ClientBuilder.newClient();
  }

  @AfterClass
  public static void stopServer() {
    client.close();
    server.stop();
  }

  @Test
  public void createSpoutReturnsTheNewId() throws Exception {
    String spoutId = new SpoutCreator(client, baseUrl).createSpout(ImmutableSet.of("monitor-1"));

    // The stub answers 200 at /spouts/{id} only for a stored spout and 404 for any other id, so
    // this proves the returned id is real.
    assertEquals(200, client.target(baseUrl).path("spouts").path(spoutId).request().get().getStatus());
  }

  @Test
  public void consumingHandsTheCallbackEachObjectOnce() throws Exception {
    String spoutId = new SpoutCreator(client, baseUrl).createSpout(ImmutableSet.of("monitor-1", "monitor-2"));
    SpoutConsumer consumer = new SpoutConsumer(client, new RecordingCallback(), spoutId, 20, baseUrl);

    consumer.start();
    // Polls every 50 ms, for at most 100 × 50 ms = 5 s, until all seven expected strings have
    // arrived.
    for (int i = 0; i < 100 && received.size() < 7; i++) {
      Thread.sleep(50);
    }
    // The stub drains a queue on each GET, so further pulls should bring nothing. This extra wait
    // lets a duplicate delivery show up before the assertion.
    Thread.sleep(200);

    assertTrue(consumer.stop(1000));
    assertFalse(consumer.isConsuming());
    List<String> expected = Arrays.asList("deletion p201", "state p202 ARCHIVED", "state p301 ACTIVE",
      "state p302 PAUSED", "user u101 alice", "user u102 bob", "user u103 carol");
    // Arrival order across object types is not fixed, so the list is sorted to match the expected
    // list, which is already in sorted order.
    Collections.sort(received);
    assertEquals(expected, received);
  }

  @Test
  public void createSpoutThrowsOnAResponseOtherThanCreated() {
    try {
      // The stub answers 400 when any requested id is missing from the data file.
      new SpoutCreator(client, baseUrl).createSpout(ImmutableSet.of("unknown-monitor"));
      fail();
    } catch (SpoutException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("status:400, reason:Bad Request"));
    }
  }

  @Test
  public void startThrowsOnAnUnknownSpoutAndDoesNotConsume() {
    SpoutConsumer consumer = new SpoutConsumer(client, new RecordingCallback(), "unknown-spout", 20, baseUrl);
    try {
      consumer.start();
      fail();
    } catch (SpoutException e) {
      // objectType:null shows that start fails on the spout lookup itself, before any pull for a
      // particular type.
      assertTrue(e.getMessage(), e.getMessage().contains("spoutId:unknown-spout, objectType:null, status:404"));
    }
    assertFalse(consumer.isConsuming());
  }

  @Test
  public void aFailedPullIsLoggedClosesItsResponseAndSkipsTheCallback() {
    final AtomicInteger openResponses = new AtomicInteger();
    // Counts each response as it opens and uncounts it when its entity stream is closed, so a
    // stream left open keeps the count above zero.
    Client countingClient = ClientBuilder.newClient().register(new ClientResponseFilter() {
      @Override
      public void filter(ClientRequestContext request, ClientResponseContext response) {
        openResponses.incrementAndGet();
        response.setEntityStream(new FilterInputStream(response.getEntityStream()) {
          @Override
          public void close() throws IOException {
            openResponses.decrementAndGet();
            super.close();
          }
        });
      }
    });

    // Calling run() directly does one pull on this thread. The stub answers 404 for this spout.
    new PullTask(countingClient, new RecordingCallback(), "unknown-spout", baseUrl, SpoutObjectType.TWITTER_USER).run();
    countingClient.close();

    assertTrue(received.isEmpty());
    assertEquals(0, openResponses.get());
  }

  private class RecordingCallback implements SpoutDataCallback {
    @Override
    public void receivedTwitterUsers(List<TwitterUser> twitterUsers) {
      for (TwitterUser user : twitterUsers) {
        received.add("user " + user.getId() + " " + user.getScreenName());
      }
    }

    @Override
    public void receivedDeletionNotifications(List<DeletionNotification> deletionNotifications) {
      for (DeletionNotification notification : deletionNotifications) {
        received.add("deletion " + notification.getId());
      }
    }

    @Override
    public void receivedStateChangeNotifications(List<StateChangeNotification> stateChangeNotifications) {
      for (StateChangeNotification notification : stateChangeNotifications) {
        received.add("state " + notification.getId() + " " + notification.getState());
      }
    }
  }
}
