package com.talvarel.api.domain.output.spout;

/**
 * Tells that the object with this id was deleted.
 */
public class DeletionNotification {
  /**
   * Only JSON binding sets this field. It may be null.
   */
  private String id;

  public String getId() {
    return id;
  }
}
