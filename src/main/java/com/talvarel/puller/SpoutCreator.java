/*
 * Creates a spout on the server by POSTing a JSON SpoutRequest with the monitoring ids and
 * optional start and end times. It returns the new spout's id, taken from the Location header of a
 * 201 response. The shorter overloads pass null for the times they omit, which leaves those fields
 * unset.
 */
package com.talvarel.puller;

import com.talvarel.api.domain.input.SpoutRequest;

import java.net.URI;
import java.util.Date;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.io.FilenameUtils;

public class SpoutCreator {

  static final String BAD_RESPONSE_MESSAGE = "Failed to create Spout. Bad response.";

  private final Client client;
  private final String baseUrl;
  
  public SpoutCreator(Client client, String baseUrl) {
    this.client = client;
    this.baseUrl = baseUrl;
  }

  public String createSpout(Set<String> monitoringIds) throws SpoutException {
    return createSpout(monitoringIds, null);
  }
  
  public String createSpout(Set<String> monitoringIds, Date startTime) throws SpoutException {
    return createSpout(monitoringIds, startTime, null);
  }
  
  public String createSpout(Set<String> monitoringIds, Date startTime, Date endTime) throws SpoutException {
    URI uri = UriBuilder.fromUri(baseUrl)
      .path(SpoutConsumer.SPOUT_ENDPOINT)
      .build();
  
    
    SpoutRequest spoutRequest = new SpoutRequest()
      .monitoringIds(monitoringIds);
  
    if (startTime != null) {
      spoutRequest.startTime(startTime);
    }

    if (endTime != null) {
      spoutRequest.endTime(endTime);
    }
    
    Entity<SpoutRequest> body = Entity.json(spoutRequest);
    Response response = client.target(uri)
      .request(MediaType.APPLICATION_JSON_TYPE)
      .post(body);
    response.close();
  
    // Only 201 Created counts as success, since the id is read from the Location header of that
    // response.
    if (response.getStatus() != Response.Status.CREATED.getStatusCode()) {
      throw new SpoutException(BAD_RESPONSE_MESSAGE, response);
    }
  
    // Takes the base name of the location path, e.g. /api/spouts/abc123 gives abc123.
    // FilenameUtils also strips an extension, so /spouts/x.json would give x.
    return FilenameUtils.getBaseName(response.getLocation().getPath());
  }
}
