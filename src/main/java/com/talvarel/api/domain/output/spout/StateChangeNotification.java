package com.talvarel.api.domain.output.spout;

/**
 * Tells that the object with this id moved to a new state.
 */
public class StateChangeNotification {
  private String id;
  /**
   * The state is kept as the plain string sent, such as ACTIVE or PAUSED.
   */
  private String state;

  public String getId() {
    return id;
  }

  public String getState() {
    return state;
  }
}
