/*
 * A do-nothing SpoutDataCallback whose three methods ignore the lists they receive, so a subclass
 * can override only the object types it cares about.
 */
package com.talvarel.puller;

import com.talvarel.api.domain.output.metadata.TwitterUser;
import com.talvarel.api.domain.output.spout.DeletionNotification;
import com.talvarel.api.domain.output.spout.StateChangeNotification;

import java.util.List;

public class DefaultSpoutDataCallback implements SpoutDataCallback {
  @Override
  public void receivedTwitterUsers(List<TwitterUser> twitterUsers) {}

  @Override
  public void receivedDeletionNotifications(List<DeletionNotification> deletionNotifications) {}

  @Override
  public void receivedStateChangeNotifications(List<StateChangeNotification> stateChangeNotifications) {}
}
