package com.talvarel.api.domain.input;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Set;

/**
 * Body of a spout creation. A time bound left unset is omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SpoutRequest {
  /**
   * Jackson writes these private fields directly. Nothing here adds getters.
   */
  @JsonProperty
  private Set<String> monitoringIds;
  @JsonProperty
  private Date startTime;
  @JsonProperty
  private Date endTime;

  /**
   * Each setter returns this so calls chain. The given set is stored as is, not copied.
   */
  public SpoutRequest monitoringIds(Set<String> monitoringIds) {
    this.monitoringIds = monitoringIds;
    return this;
  }

  public SpoutRequest startTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }

  public SpoutRequest endTime(Date endTime) {
    this.endTime = endTime;
    return this;
  }
}
