/*
 * Creates a spout for the monitoring ids given after the base URL, then pulls from it for about
 * three seconds and prints each object it receives. One JAX-RS client serves both the SpoutCreator
 * and the SpoutConsumer, and it is closed only after the consumer stops. A SpoutException from
 * creating, starting or stopping prints its message and exits with status 1.
 */
package com.talvarel.example;

import com.talvarel.api.domain.output.metadata.TwitterUser;
import com.talvarel.api.domain.output.spout.DeletionNotification;
import com.talvarel.api.domain.output.spout.StateChangeNotification;
import com.talvarel.puller.DefaultSpoutDataCallback;
import com.talvarel.puller.SpoutConsumer;
import com.talvarel.puller.SpoutCreator;
import com.talvarel.puller.SpoutException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

/**
 * Creates a spout for the monitoring ids that follow the base URL in the arguments, consumes it for
 * a few seconds and prints every object received.
 */
public class PullExample {

  public static void main(String[] args) throws InterruptedException {
    // The base URL is required, and running with no arguments throws
    // ArrayIndexOutOfBoundsException here.
    String baseUrl = args[0];
    // The HashSet drops repeated ids, so the arguments "url m1 m1 m2" give {m1, m2}. With only the
    // URL given, the set is empty.
    Set<String> monitoringIds = new HashSet<>(Arrays.asList(args).subList(1, args.length));
    Client client = ClientBuilder.newClient();

    try {
      String spoutId = new SpoutCreator(client, baseUrl).createSpout(monitoringIds);
      System.out.println("Created spout " + spoutId);

      SpoutConsumer consumer = new SpoutConsumer(client, new PrintingCallback(), spoutId, 500, baseUrl);
      consumer.start();
      // The consumer pulls while this thread sleeps, so this sleep is the length of the run.
      Thread.sleep(3000);
      consumer.stop(5000);
    } catch (SpoutException e) {
      System.out.println(e.getMessage());
      // Exiting here skips the client.close() below, so the client is closed only on success.
      System.exit(1);
    }
    client.close();
  }

  /**
   * Prints one line for each object in each batch it is given.
   */
  static class PrintingCallback extends DefaultSpoutDataCallback {
    @Override
    public void receivedTwitterUsers(List<TwitterUser> twitterUsers) {
      for (TwitterUser user : twitterUsers) {
        System.out.println("Twitter user {id:" + user.getId() + ", screenName:" + user.getScreenName() + "}");
      }
    }

    @Override
    public void receivedDeletionNotifications(List<DeletionNotification> deletionNotifications) {
      for (DeletionNotification notification : deletionNotifications) {
        System.out.println("Deletion notification {id:" + notification.getId() + "}");
      }
    }

    @Override
    public void receivedStateChangeNotifications(List<StateChangeNotification> stateChangeNotifications) {
      for (StateChangeNotification notification : stateChangeNotifications) {
        System.out.println("State change notification {id:" + notification.getId()
          + ", state:" + notification.getState() + "}");
      }
    }
  }
}
