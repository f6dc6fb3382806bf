package com.talvarel.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvarel.api.domain.enumeration.SpoutObjectType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the spout API server, which can't be had here. It serves the monitors of a JSON file
 * (monitoring id -> object type name -> array of objects) on 127.0.0.1: POST /spouts queues the
 * objects of the requested monitors in a new spout, and each GET /spouts/{id}/{type} hands out and
 * drains that spout's queue of the type. Time bounds are ignored.
 */
public class SpoutServerStub {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final JsonNode monitors;
  private final Map<String, Map<String, Deque<JsonNode>>> spouts = new HashMap<>();
  private HttpServer server;
  private String baseUrl;

  /**
   * Arguments: the port (0 takes a free one) and the data file. Prints the base URL.
   */
  public static void main(String[] args) throws IOException {
    SpoutServerStub stub = new SpoutServerStub(new File(args[1]));
    System.out.println(stub.start(Integer.parseInt(args[0])));
  }

  public SpoutServerStub(File dataFile) throws IOException {
    monitors = MAPPER.readTree(dataFile);
  }

  /**
   * Listens on 127.0.0.1 at the port and returns the base URL.
   */
  public String start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/spouts", this::handle);
    server.start();
    return baseUrl;
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
    boolean isGet = "GET".equals(exchange.getRequestMethod());
    Map<String, Deque<JsonNode>> spout = path.length > 1 ? spouts.get(path[1]) : null;

    if (path.length == 1 && "POST".equals(exchange.getRequestMethod())) {
      createSpout(exchange);
    }
    else if (isGet && path.length == 2 && spout != null) {
      send(exchange, 200, Collections.singletonMap("objectTypes", SpoutObjectType.values()));
    }
    else if (isGet && path.length == 3 && spout != null && spout.containsKey(path[2])) {
      Deque<JsonNode> queue = spout.get(path[2]);
      List<JsonNode> objects = new ArrayList<>(queue);
      queue.clear();
      send(exchange, 200, objects);
    }
    else {
      send(exchange, 404, null);
    }
  }

  private void createSpout(HttpExchange exchange) throws IOException {
    JsonNode monitoringIds = MAPPER.readTree(exchange.getRequestBody()).path("monitoringIds");
    boolean isKnown = monitoringIds.size() > 0;
    for (JsonNode monitoringId : monitoringIds) {
      isKnown &= monitors.has(monitoringId.asText());
    }
    if (!isKnown) {
      send(exchange, 400, null);
      return;
    }

    Map<String, Deque<JsonNode>> spout = new HashMap<>();
    for (SpoutObjectType type : SpoutObjectType.values()) {
      Deque<JsonNode> queue = new ArrayDeque<>();
      for (JsonNode monitoringId : monitoringIds) {
        monitors.get(monitoringId.asText()).path(type.name()).forEach(queue::add);
      }
      spout.put(type.name(), queue);
    }
    String spoutId = UUID.randomUUID().toString();
    spouts.put(spoutId, spout);

    exchange.getResponseHeaders().set("Location", baseUrl + "/spouts/" + spoutId);
    send(exchange, 201, null);
  }

  private static void send(HttpExchange exchange, int status, Object body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
