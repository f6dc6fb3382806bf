package com.talvarel.api.domain.output.spout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.talvarel.api.domain.enumeration.SpoutObjectType;

import java.util.Set;

/**
 * A spout as the API describes it: the object types that can be pulled from it.
 */
public class Spout {
  @JsonProperty
  private Set<SpoutObjectType> objectTypes;

  /**
   * Returns the held set itself, not a copy, so changes are shared.
   */
  public Set<SpoutObjectType> objectTypes() {
    return objectTypes;
  }
}
