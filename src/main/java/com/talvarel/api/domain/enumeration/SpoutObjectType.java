package com.talvarel.api.domain.enumeration;

/**
 * The kinds of object a spout hands out. The constant's name is both the last path segment of a
 * pull and the value carried in JSON.
 */
public enum SpoutObjectType {
  /**
   * Renaming a constant changes both its pull path and its JSON value.
   */
  DELETION_NOTIFICATION,
  STATE_CHANGE_NOTIFICATION,
  TWITTER_USER
}
