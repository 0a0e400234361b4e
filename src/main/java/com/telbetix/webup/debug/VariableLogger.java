/*
 * Collects variable events raised by UI components into per-key lists for debugging within one
 * view. Each observed event is split into up to four records, one for each variable kind that has
 * expressions, and they are appended to the list for the event's key. The map keeps insertion
 * order and drops its oldest key once it holds more than 100 keys. Readers either fetch one
 * component's list or get all records merged and sorted by creation time.
 */
package com.telbetix.webup.debug;

import com.telbetix.event.TelbetixVariablesEvent;

import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.event.Observes;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ViewScoped
@Named
public class VariableLogger implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = LoggerFactory.getLogger(VariableLogger.class);

  /**
   * Adds nothing when vars is empty, so every stored record carries at least one value. Source and
   * destination are flattened to "type - key" text.
   */
  private static void addVariables(List<VariableLoggerRecord> log, VariableLoggerRecord.RecordType recordType, List<String> vars, TelbetixVariablesEvent event) {
    if (!vars.isEmpty()) {
      VariableLoggerRecord record = new VariableLoggerRecord(event.getCreatedAt(), recordType);

      record.setValues(vars);
      record.setSource(event.getSource().getComponentType() + " - " + event.getSource().getKey());
      record.setDest(event.getDest().getComponentType() + " - " + event.getDest().getKey());

      log.add(record);
    }
  }

  /**
   * removeEldestEntry runs after each put of a new key, so inserting the 101st key evicts the
   * first key inserted. Appending to an existing list leaves the order unchanged, so eviction
   * follows first arrival, not recent use.
   */
  private final LinkedHashMap<String, List<VariableLoggerRecord>> loggerMap = new LinkedHashMap<String, List<VariableLoggerRecord>>() {
    private static final long serialVersionUID = 1L;
    private static final int MAX_ENTRIES = 100;

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, List<VariableLoggerRecord>> eldest) {
      return (size() > MAX_ENTRIES);
    }
  };

  public void onVariableEvent(@Observes TelbetixVariablesEvent event) {
    if (!event.isEmpty()) {
      LOGGER.trace("Logging variables for {}", event.getKey());
      List<VariableLoggerRecord> compList = getLoggerMap().get(event.getKey());
      if (compList == null) { // nuovo

        compList = new LinkedList<>();
        loggerMap.put(event.getKey(), compList);
      }
      addVariables(compList, VariableLoggerRecord.RecordType.LOO, event.getTelbetixVariables().getLooExpressions(), event);
      addVariables(compList, VariableLoggerRecord.RecordType.SSC, event.getTelbetixVariables().getSscExpressions(), event);
      addVariables(compList, VariableLoggerRecord.RecordType.SEC, event.getTelbetixVariables().getSecExpressions(), event);
      addVariables(compList, VariableLoggerRecord.RecordType.SCH, event.getTelbetixVariables().getSchExpressions(), event);
    }
  }

  public List<VariableLoggerRecord> getAllEvents() {
    List<VariableLoggerRecord> events = getLoggerMap().values().stream()
        .flatMap(list -> list.stream())
        .collect(Collectors.toList());
    // Sorts a fresh list, so the stored lists keep their order. The sort is stable, so records
    // with equal times stay in map and list order.
    Collections.sort(events, (e1, e2) -> e1.getCreatedAt().compareTo(e2.getCreatedAt()));
    return events;
  }

  public boolean hasLogger(TelbetixUIComponent comp) {
    return comp != null && getLoggerMap().containsKey(comp.getKey());
  }

  /**
   * Returns null for a component with no logged events; hasLogger can check this first.
   */
  public List<VariableLoggerRecord> getEventsFor(TelbetixUIComponent comp) {
    return getLoggerMap().get(comp.getKey());
  }

  public Map<String, List<VariableLoggerRecord>> getLoggerMap() {
    return loggerMap;
  }

}
