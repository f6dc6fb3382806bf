package com.talvarel.api.domain.output.metadata;

/**
 * A Twitter user seen by a monitor.
 */
public class TwitterUser {
  /**
   * There are no setters, so only JSON binding fills these. The getters may return null.
   */
  private String id;
  private String screenName;

  public String getId() {
    return id;
  }

  public String getScreenName() {
    return screenName;
  }
}
