/*
 * Builds a three-column table that ranks fun details by how many traces share them, ignoring the
 * ID part. build sets the title, installs the columns from createColumnsMap, groups traces by
 * stripped details, then writes one row per group and sorts. No state survives between calls.
 */
package com.telbetix.monitor;

import com.telbetix.persistentmonitor.Trace;

import it.zenviro.transformer.Service;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunRankingReportBuilder {
  private static final Logger LOGGER = LoggerFactory.getLogger(TracesElabReportBuilder.class);
  private static final String DETAILS = "DETAILS";
  private static final String FUN_OCCURENCES = "FUN_OCCURENCES";
  private static final String REQUESTS_NUMBER = "REQUESTS_NUMBER";

  public static TelbetixTable build(List<Trace> traces, String telbetixTableName) {
    TelbetixTable telbetixTable = new TelbetixTableImpl();
    Service service = new Service();
    service.setTitolo1(telbetixTableName);
    telbetixTable.setService(service);
    telbetixTable.getColumnsMap().putAll(createColumnsMap());
    Row row = new Row(new LinkedHashMap<>());
    Map<String, ArrayList<Long>> funs = new HashMap<>();
    for (Trace trace : traces) {
      // Strip the ID part so the same fun is grouped regardless of its ID
      String funNoID = trace.getDetails().replaceAll("ID(.*?)}\\)", "");
      ArrayList<Long> funRequests = new ArrayList<Long>();
      // A group's first trace starts a new list and later traces append to it, duplicates kept, so
      // the list holds one request number per trace.
      if (!funs.containsKey(funNoID)) {
        funRequests.add(trace.getRequestNumber());
        funs.put(funNoID, funRequests);
      } else {
        funRequests = funs.get(funNoID);
        funRequests.add(trace.getRequestNumber());
        funs.put(funNoID, funRequests);
      }
    }

    // HashMap iteration order is unspecified, so rows are added in arbitrary order before the
    // final sort; with no traces, no rows are added.
    for (Map.Entry<String, ArrayList<Long>> entry : funs.entrySet()) {
      List<Long> requestsNumber = entry.getValue();
      row = new Row(new LinkedHashMap<>());
      telbetixTable.addRow(row);
      row.putTelbetixObject(DETAILS, new TelbetixObject(";;" + entry.getKey()));
      // The count includes duplicates, while the request column keeps each number once in
      // first-seen order: requests 5, 5, 7 give 3 and "5,7".
      row.putTelbetixObject(FUN_OCCURENCES, new TelbetixObject(";;" + requestsNumber.size()));
      requestsNumber = requestsNumber.stream().distinct().collect(Collectors.toList());
      String requestsNumberColumn = StringUtils.join(requestsNumber, ",");
      row.putTelbetixObject(REQUESTS_NUMBER, new TelbetixObject(";;" + requestsNumberColumn));
    }
    // FUN_OCCURENCES is the first sort key and DETAILS the second.
    String[] sorter = { FUN_OCCURENCES, DETAILS };
    telbetixTable.sortBy(sorter);
    return telbetixTable;
  }

  /**
   * The LinkedHashMap keeps this column order; each column's text equals its key.
   */
  private static Map<String, Column> createColumnsMap() {
    Map<String, Column> map = new LinkedHashMap<>();
    Column details = new Column(DETAILS);
    details.setText(DETAILS);
    details.setLun("30");
    map.put(DETAILS, details);
    Column funOccurences = new Column(FUN_OCCURENCES);
    funOccurences.setText(FUN_OCCURENCES);
    funOccurences.setLun("30");
    map.put(FUN_OCCURENCES, funOccurences);
    Column requestsNumber = new Column(REQUESTS_NUMBER);
    requestsNumber.setText(REQUESTS_NUMBER);
    requestsNumber.setLun("30");
    map.put(REQUESTS_NUMBER, requestsNumber);
    return map;
  }
}
