/*
 * Performs one pull for a single spout and object type: it builds the type-specific URL, sends a
 * JSON GET, decodes the body into a typed list and hands it to the matching callback method.
 * SpoutConsumer schedules one instance per object type on a repeating executor, so run is called
 * again and again on pool threads. Every failure is logged and swallowed inside run.
 */
package com.talvarel.puller;

import com.talvarel.api.domain.enumeration.SpoutObjectType;
import com.talvarel.api.domain.output.metadata.TwitterUser;
import com.talvarel.api.domain.output.spout.DeletionNotification;
import com.talvarel.api.domain.output.spout.StateChangeNotification;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PullTask implements Runnable {
  private static final Logger LOG = LoggerFactory.getLogger(PullTask.class);
  
  static final String MESSAGE_FORMAT = "%s {spoutId:%s, objectType:%s}";
  
  static final String BAD_RESPONSE_MESSAGE = "Received bad response.";
  static final String ERROR_MESSAGE = "Failed to pull from spout.";
  static final String UNKNOWN_TYPE_MESSAGE = "Received unsupported object type.";
  static final String RUN_MESSAGE = "Performing a pull.";
  
  private final Client client;
  private final SpoutDataCallback callback;
  private final String spoutId;
  private final SpoutObjectType objectType;
  
  private final String baseUrl;
  
  public PullTask(Client client, SpoutDataCallback callback, String spoutId, String baseUrl, SpoutObjectType objectType) {
    this.client = client;
    this.callback = callback;
    this.spoutId = spoutId;
    this.baseUrl = baseUrl;
    this.objectType = objectType;
  }
  
  @Override
  public void run() {
    LOG.debug(String.format(MESSAGE_FORMAT, RUN_MESSAGE, spoutId, objectType));
  
    try {
      // The path becomes baseUrl/spouts/{spoutId}/{objectType}, with the enum's toString as the
      // last segment.
      URI uri = UriBuilder.fromUri(baseUrl)
        .path(SpoutConsumer.SPOUT_ENDPOINT)
        .path(spoutId)
        .path(objectType.toString())
        .build();

      Response response = client.target(uri)
        .request(MediaType.APPLICATION_JSON_TYPE)
        .get();
      
      // Any status other than 200, including other 2xx codes, counts as a failure. The body is
      // closed unread before throwing, and the catch below only logs the exception.
      if (response.getStatus() != Response.Status.OK.getStatusCode()) {
        response.close();
        throw new SpoutException(BAD_RESPONSE_MESSAGE, spoutId, objectType, response);
      }
  
      // Each branch needs its own GenericType so the JSON array is decoded into a list of the
      // right element class before it reaches the callback.
      if (objectType == SpoutObjectType.DELETION_NOTIFICATION) {
        List<DeletionNotification> deletionNotifications =
          response.readEntity(new GenericType<List<DeletionNotification>>() {});
        callback.receivedDeletionNotifications(deletionNotifications);
      } 
      else if (objectType == SpoutObjectType.STATE_CHANGE_NOTIFICATION) {
        List<StateChangeNotification> stateChangeNotifications =
          response.readEntity(new GenericType<List<StateChangeNotification>>() {});
        callback.receivedStateChangeNotifications(stateChangeNotifications);
      }
      else if (objectType == SpoutObjectType.TWITTER_USER) {
        List<TwitterUser> twitterUsers =
          response.readEntity(new GenericType<List<TwitterUser>>() {});
        callback.receivedTwitterUsers(twitterUsers);
      }
      else {
        LOG.warn(String.format(MESSAGE_FORMAT, UNKNOWN_TYPE_MESSAGE, spoutId, objectType));
      }
      
    } catch (Throwable t) {
      LOG.error(String.format(MESSAGE_FORMAT, ERROR_MESSAGE, spoutId, objectType), t);
    }
  }
}
