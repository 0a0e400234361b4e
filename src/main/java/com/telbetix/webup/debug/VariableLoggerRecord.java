/*
 * Holds one logged batch of variable expressions of a single kind, with its time, source and
 * destination. Time and kind are fixed by the constructor, and the other fields are filled in by
 * setters.
 */
package com.telbetix.webup.debug;

import java.util.Date;
import java.util.List;

public class VariableLoggerRecord {
  
  /**
   * Kinds of variables a record can hold, each with a short display label. VariableLogger creates
   * at most one record per kind for each event.
   */
  public enum RecordType {
    LOO("Loo.Var"), SSC("Ssc.Var"), SEC("Sec.Var"), SCH("Sch.Var");

    final String label;

    private RecordType(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }

  private final Date createdAt;
  private final VariableLoggerRecord.RecordType recordType;
  private String source;
  private String dest;
  private List<String> values;
  
  public VariableLoggerRecord(Date createdAt, RecordType recordType) {
    this.createdAt = createdAt;
    this.recordType = recordType;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getDest() {
    return dest;
  }
  public String getSource() {
    return source;
  }
  public List<String> getValues() {
    return values;
  }

  public RecordType getRecordType() {
    return recordType;
  }

  public void setDest(String dest) {
    this.dest = dest;
  }
  public void setSource(String source) {
    this.source = source;
  }
  public void setValues(List<String> values) {
    this.values = values;
  }

}
