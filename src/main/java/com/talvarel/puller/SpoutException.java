/*
 * A checked exception whose message combines the caller's text with the spout id, the object type,
 * and the HTTP status and reason phrase of the failing response.
 */
package com.talvarel.puller;

import com.talvarel.api.domain.enumeration.SpoutObjectType;

import javax.ws.rs.core.Response;

public class SpoutException extends Exception {

  private static final String MESSAGE_FORMAT = "%s { spoutId:%s, objectType:%s, status:%s, reason:%s }";
  
  public SpoutException(String message, Response response) {
    this(message, null, null, response);
  }

  public SpoutException(String message, String spoutId, Response response) {
    this(message, spoutId, null, response);
  }

  public SpoutException(String message, String spoutId, SpoutObjectType objectType, Response response) {
    super(getResponseMessage(message, spoutId, objectType, response));
  }

  private static String getResponseMessage(String message, String spoutId, SpoutObjectType objectType, Response response) {
    // An omitted spoutId or objectType is passed as null and prints as "null". For example, a
    // failing response gives status:500 with reason Internal Server Error.
    return String.format(MESSAGE_FORMAT, message, spoutId, objectType, 
      response.getStatus(), response.getStatusInfo().getReasonPhrase());
  }
}
