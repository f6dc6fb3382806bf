/*
 * Runs a polling consumer for one spout. start fetches the spout's description to learn which
 * object types it offers, then schedules one PullTask per type on a scheduled thread pool with a
 * fixed delay between runs. stop cancels those schedules, shuts the pool down and waits for it.
 * The isConsuming flag makes a repeated start, or a stop after a completed stop, a no-op. All
 * tasks share the pool, so with the default single thread the per-type pulls run one after
 * another.
 */
package com.talvarel.puller;

import com.google.common.collect.Lists;
import com.talvarel.api.domain.enumeration.SpoutObjectType;
import com.talvarel.api.domain.output.spout.Spout;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpoutConsumer {
  private static final Logger LOG = LoggerFactory.getLogger(SpoutConsumer.class);

  public static final String SPOUT_ENDPOINT = "spouts";
  public static final Integer DEFAULT_THREAD_COUNT = 1;

  static final String MESSAGE_FORMAT = "%s {spoutId:%s}";

  static final String START_MESSAGE = "Starting pull consumer.";
  static final String STOPPING_MESSAGE = "Stopping all pull tasks.";
  static final String NO_TYPES_MESSAGE = "There are no valid object types for this spout.";
  static final String BAD_RESPONSE_ERROR_MESSAGE = "Failed to get Spout. Bad response.";
  static final String SPOUT_READ_ERROR_MESSAGE = "Failed to read spout object from response.";

  private final Client client;
  private final SpoutDataCallback callback;
  private final String spoutId;
  private final String baseUrl;
  private final long pollingIntervalMillis;
  private final int threadCount;

  /**
   * Holds the futures from the current start so stop can cancel them; cancelTasks empties it.
   */
  private final List<ScheduledFuture<?>> scheduledFutures = Lists.newArrayList();
  private ScheduledExecutorService taskExecutor;

  /**
   * True from a successful start until a stop whose pool terminated in time; it guards both
   * methods against acting twice.
   */
  private boolean isConsuming;

  public SpoutConsumer(Client client, SpoutDataCallback callback, String spoutId, long pollingIntervalMillis, 
    String baseUrl) {
    this(client, callback, spoutId, pollingIntervalMillis, baseUrl, DEFAULT_THREAD_COUNT);
  }

  public SpoutConsumer(Client client, SpoutDataCallback callback, String spoutId, long pollingIntervalMillis, 
    String baseUrl, int numberOfThreads) {
    this.client = client;
    this.callback = callback;
    this.spoutId = spoutId;
    this.pollingIntervalMillis = pollingIntervalMillis;
    this.baseUrl = baseUrl;
    this.threadCount = numberOfThreads;
  }

  public void start() throws SpoutException {
    if (!isConsuming) {
      LOG.info(String.format(MESSAGE_FORMAT, START_MESSAGE, spoutId));
      
      // This is fetched before the pool exists, so a SpoutException here leaves no threads running
      // and isConsuming still false.
      Set<SpoutObjectType> objectTypes = getSpoutObjectTypes(client, spoutId, baseUrl);

      taskExecutor = Executors.newScheduledThreadPool(threadCount);

      for (SpoutObjectType type : objectTypes) {
        PullTask task = new PullTask(client, callback, spoutId, baseUrl, type);
        
        // A zero initial delay makes the first pull of each type happen at once. After that, each
        // run waits pollingIntervalMillis after the previous run of that task ends, not after it
        // starts.
        long initialDelayMillis = 0;
        ScheduledFuture<?> future =
          taskExecutor.scheduleWithFixedDelay(task, initialDelayMillis, 
            pollingIntervalMillis, TimeUnit.MILLISECONDS);
  
        scheduledFutures.add(future);
      }

      // With an empty type set, the pool is created with no tasks, yet the consumer still counts
      // as consuming.
      isConsuming = true;
    }
  }

  public boolean stop(long shutdownTimeoutMillis) throws InterruptedException {
    if (isConsuming) {
      LOG.info(String.format(MESSAGE_FORMAT, STOPPING_MESSAGE, spoutId));

      cancelTasks(scheduledFutures);

      taskExecutor.shutdown();
      // If the pool does not finish within the timeout, isConsuming stays true and stop returns
      // false. A later call then cancels an already emptied list, shuts down again and waits anew.
      isConsuming = !taskExecutor.awaitTermination(shutdownTimeoutMillis, TimeUnit.MILLISECONDS);
    }
    
    return !isConsuming;
  }

  public boolean isConsuming() {
    return isConsuming;
  }

  Set<SpoutObjectType> getSpoutObjectTypes(Client client, String spoutId, String baseUrl) throws SpoutException {
    URI uri = UriBuilder.fromUri(baseUrl)
          .path(SPOUT_ENDPOINT)
          .path(spoutId)
          .build();
    
    Response response = client.target(uri)
      .request(MediaType.APPLICATION_JSON_TYPE).get();
    
    if (response.getStatus() != Response.Status.OK.getStatusCode()) {
      response.close();
      throw new SpoutException(BAD_RESPONSE_ERROR_MESSAGE, spoutId, response);
    }
  
    Spout spout = response.readEntity(Spout.class);
  
    if (spout == null) {
      throw new SpoutException(SPOUT_READ_ERROR_MESSAGE, spoutId, response);
    }
  
    // This can be empty, and possibly null, which is returned as empty. The caller then iterates
    // over it directly.
    Set<SpoutObjectType> objectTypes = spout.objectTypes();
  
    if (CollectionUtils.isEmpty(objectTypes)) {
      LOG.warn(String.format(MESSAGE_FORMAT, NO_TYPES_MESSAGE, spoutId));
    }
    
    return objectTypes == null ? Collections.emptySet() : objectTypes;
  }
  
  /**
   * Cancelling without interruption lets a pull that is already running finish, while its future
   * stops further repeats. The list is cleared so a later start holds only its own futures.
   */
  void cancelTasks(List<ScheduledFuture<?>> futures) {
    for (ScheduledFuture<?> future : futures) {
      boolean mayInterruptIfRunning = false;
      future.cancel(mayInterruptIfRunning);
    }
  
    futures.clear();
  }

}
