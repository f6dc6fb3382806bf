/*
 * Receives the decoded lists from each PullTask run, one method per supported spout object type.
 * Calls arrive on the consumer's pool threads, once per polling cycle of each type.
 */
package com.talvarel.puller;

import com.talvarel.api.domain.output.metadata.TwitterUser;
import com.talvarel.api.domain.output.spout.DeletionNotification;
import com.talvarel.api.domain.output.spout.StateChangeNotification;

import java.util.List;

public interface SpoutDataCallback {
  void receivedTwitterUsers(List<TwitterUser> twitterUsers);
  void receivedDeletionNotifications(List<DeletionNotification> deletionNotifications);
  void receivedStateChangeNotifications(List<StateChangeNotification> stateChangeNotifications);
}
