/*
 * Generates large in-memory data sets, tables and trees holding from about a thousand to over
 * sixteen hundred entries, and returns them from the service functions. Every public function
 * builds a fresh structure on each call and ignores its argument. Table functions first register
 * their columns and then add rows keyed by the same column names, while tree functions attach
 * children to a new root. Random values come from the shared RANDOM generator, except in the chart
 * rows, which use their own generator. The JSON function loads its text from a classpath resource
 * next to the class.
 */
package com.telbetix.internalservices.performance;

import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.htm.TelbetixHtm;
import it.zenviro.transformer.htm.TelbetixHtmImpl;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.InputStream;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.stream.IntStream;

@ServiceDescription(value = "Genera strutture con tanti record per testare le performance dei componenti")
@Service("JB_00_11")
public class BigDataService implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String COLOR_COL_NAME = "COL";
    private static final String DATE_COL_NAME = "DATE";
    private static final String TIME_COL_NAME = "TIME";
    private static final String TITLE_COL_NAME = "TITLE";
    private static final String VAL_COL_NAME = "VAL";

    /**
     * Shared by the tree map builder and randomIntBetween; values differ on every call, so the
     * tree map output is not reproducible.
     */
    static final Random RANDOM = new Random();


    /**
     * TML: Riempie due colonne: DATE, TITLE
     */
    private static void createTmlColumnsMap(TelbetixTable t) {
        // A LinkedHashMap keeps DATE before TITLE when the entries are copied into the table.
        Map<String, Column> map = new LinkedHashMap<>();

        Column dateCol = new Column(DATE_COL_NAME);
        dateCol.setText("Data");
        dateCol.setOgg("D8*YYMD");
        dateCol.setLun("8");
        map.put(DATE_COL_NAME, dateCol);

        Column titleCol = new Column(TITLE_COL_NAME);
        titleCol.setText("Descrizione");

        map.put(TITLE_COL_NAME, titleCol);
        t.getColumnsMap().putAll(map);
    }

    /**
     * TML: Riempie le righe con una data per ogni giorno a partire da oggi e un titolo
     */
    private static void createTmlRows(TelbetixTable t) {
        // The current instant is converted to a local date-time in the JVM default zone, so the
        // generated dates depend on the server's time zone.
        LocalDateTime ldt= new Date().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

        // range(1, 1000) yields 999 rows, so the first date is one day after today and the last is
        // 999 days after it.
        IntStream.range(1, 1000).forEach(i -> {
            Map<String, TelbetixObject> row = new HashMap<>();
            row.put(DATE_COL_NAME, new TelbetixObject(ldt.plusDays(i).toLocalDate()));
            row.put(TITLE_COL_NAME, new TelbetixObject(";;Evento #" +i));
            t.addRow(row);

        });
    }


    /*
     * ATM: builds activity nodes, each with detailed child objects
     */
    private static void addChildrenToAtmRoot(TelbetixTreeNode root) {

        // 999 activity nodes are added, each with a DATE/TIME row and four child nodes, so the
        // tree holds 999 * 5 = 4995 nodes below the root.
        IntStream.range(1, 1000).forEach(i -> {
            TelbetixTreeNode child = new TelbetixTreeNode(new TelbetixObject("J1;STR;tel://3381111111"));
            child.getUserObject().setTesto("Mobile conversation on Monday");
            child.getUserObject().setI("VO;COD_VER;000002");
            child.getUserObject().setStyle("COL1");
            Map<String, TelbetixObject> row = new HashMap<>();
            row.put("DATE",new TelbetixObject("D8;*YYMD;20180130"));
            row.put("TIME",new TelbetixObject("I1;2;103000"));
            child.setRow(new Row(row));

            TelbetixTreeNode child1 = new TelbetixTreeNode(new TelbetixObject("CN;COL;BIAMAR"));
            child1.getUserObject().setNome("Name");
            child1.getUserObject().setTesto("Mario Bianchi");
            child.add(child1);

            TelbetixTreeNode child2 = new TelbetixTreeNode(new TelbetixObject("CN;COL;VERLUC"));
            child2.getUserObject().setNome("Assigned To");
            child2.getUserObject().setTesto("Lucia Verdi");
            child.add(child2);

            TelbetixTreeNode child3 = new TelbetixTreeNode(new TelbetixObject("CN;COL;NERPAO"));
            child3.getUserObject().setNome("Name");
            child3.getUserObject().setTesto("Paolo Neri");
            child.add(child3);

            TelbetixTreeNode child4 = new TelbetixTreeNode(new TelbetixObject("CN;COL;GIAELE"));
            child4.getUserObject().setNome("Assigned To");
            child4.getUserObject().setTesto("Elena Gialli");
            child.add(child4);

            root.add(child);
        });
    }


    /*
     * TMP: builds a tree two levels deep, 40 children per node
     */
    private static void addChildrenToParent(int level, int parentIndex, TelbetixTreeNode root) {
        // recursion base case
        if (level >= 2) return;
        // Each call adds 40 children and recurses into each one, giving 40 first-level and 1600
        // second-level nodes.
        IntStream.range(0, 40).forEach(i -> {
            // Numbers are unique across the tree: at level 0 the value is 1 + i, decremented to i,
            // so 0..39; at level 1 it is 40 + 40 * parentIndex + i, so parent 2 and i 5 give 40 +
            // 80 + 5 = 125, covering 40..1639 overall.
            int childNumber = (int)Math.pow(40, level) + (40 * parentIndex) + i;
            if (level==0) childNumber--;
            TelbetixTreeNode child = new TelbetixTreeNode(new TelbetixObject(";;Item #" +childNumber));

            // Second-level nodes get the same columns through their first-level parent, which
            // copied the root's.
            child.getColumnsMap().putAll(root.getColumnsMap());
            Map<String, TelbetixObject> row = new HashMap<>();
            // VAL ranges over 0..49 and COL over -20..20, both inclusive.
            row.put(VAL_COL_NAME, new TelbetixObject("NR;;" +RANDOM.nextInt(50)));
            row.put(COLOR_COL_NAME, new TelbetixObject("NR;;" + randomIntBetween(-20, 20)));
            child.setRow(new Row(row));

            root.add(child);
            addChildrenToParent(level + 1, i, child);
        });
    }

    /**
     * Returns a value in the inclusive range min..max: for -20 and 20 the bound passed to nextInt
     * is 41, giving 0..40, which is then shifted by -20.
     */
    private static int randomIntBetween(int min, int max) {
        return RANDOM.nextInt((max - min) + 1) + min;
    }

    /*
     * EXA: shows a curve. One column is the axis, the other a series
     */
    private static TelbetixTable getExaPerformanceTable() {
        TelbetixTable t = new TelbetixTableImpl();

        initPerfColumns(t);
        initPerfRows(t);

        return t;
    }

    /**
     * Graph col group
     */
    private static void initPerfColumns(TelbetixTable t) {
        Map<String, Column> map = new LinkedHashMap<>();
        Column x = new Column("X");
        x.setText("X");
        x.setOgg("NR");
        x.setFill("ASSE");
        map.put("X", x);
        Column y = new Column("Y");
        y.setText("Y");
        y.setOgg("NR");
        y.setFill("SERIE");
        map.put("Y", y);
        t.getColumnsMap().putAll(map);
    }

    /**
     * Graph rows group
     */
    private static void initPerfRows(TelbetixTable t) {
        Random rand = new Random();
        // Produces 999 rows: X runs 1..999 in order and Y is a random integer 0..9 from a local
        // generator, not the shared RANDOM.
        IntStream.range(1, 1000).forEach(i -> {
            Row r = new Row(new HashMap<String, TelbetixObject>());
            r.putTelbetixObject("X", new TelbetixObject("NR", "", String.valueOf(i)));
            r.putTelbetixObject("Y", new TelbetixObject("NR",
                    "", String.valueOf(rand.nextInt(10))));
            t.addRow(r);
        });
    }


    /**
     * Reads the whole stream into one string because the \A delimiter matches only at the start of
     * input, so the first token is the entire content; an empty stream yields an empty string.
     * Try-with-resources closes the scanner and, with it, the stream.
     */
    static String convertStreamToString(InputStream is) {
        String result = null;
        try (Scanner s = new Scanner(is)) {
            s.useDelimiter("\\A");
            result = s.hasNext() ? s.next() : "";
        }
        return result;
    }

    @FunctionDescription(value = "Performance per componente Timeline")
    @Function("CMP.TML")
    public TelbetixTable bigTmlData(final FUN f) {
        TelbetixTable table = new TelbetixTableImpl();

        createTmlColumnsMap(table);
        createTmlRows(table);
        return table;
    }

    @FunctionDescription(value = "Performance per componente Activity Timeline")
    @Function("CMP.ATM")
    public TelbetixTreeNode bigAtmData(final FUN f) {
        TelbetixTreeNode root = new TelbetixTreeNode();

        addChildrenToAtmRoot(root);

        return root;
    }

    @FunctionDescription(value = "Performance per componente Path")
    @Function("CMP.PAT")
    public TelbetixTreeNode bigPatData(final FUN f) {
        TelbetixTreeNode root = new TelbetixTreeNode();

        // Adds 1000 children, numbered 0..999 in their text.
        IntStream.range(0, 1000).forEach(i -> {
            TelbetixTreeNode child = new TelbetixTreeNode(new TelbetixObject(";;"));
            child.getUserObject().setTesto("Item #" +i);

            root.add(child);

        });

        return root;
    }

    @FunctionDescription(value = "Performance per componente Json")
    @Function("CMP.JSO")
    public TelbetixHtm bigJsoData(final FUN f) {
        TelbetixHtm htm = new TelbetixHtmImpl();
        htm.setDocument(true);

        try {
            // The resource is looked up relative to this class's package; any exception while
            // loading leaves the data unset, and the document is still returned.
            String data = convertStreamToString(BigDataService.class.getResourceAsStream("big.json"));
            htm.setData(data);
        } catch (Exception e) {}

        return htm;
    }

    @FunctionDescription(value = "Performance per componente ImageList")
    @Function("CMP.IML")
    public TelbetixTreeNode bigImlData(final FUN f) {
        TelbetixTreeNode root = new TelbetixTreeNode();

        // Adds 1000 children whose object value carries the index 0..999 as a number, with the
        // same index in the text.
        IntStream.range(0, 1000).forEach(i -> {
            TelbetixTreeNode child = new TelbetixTreeNode(new TelbetixObject("NR;;" +i));
            child.getUserObject().setTesto("Item #" +i);

            root.add(child);

        });

        return root;
    }

    @FunctionDescription(value = "Performance per componente TreeMap")
    @Function("CMP.TMP")
    public TelbetixTreeNode bigTmpData(final FUN f) {
        TelbetixTreeNode root = new TelbetixTreeNode(new TelbetixObject(";;Root"));

        Map<String, Column> map = new LinkedHashMap<>();

        Column valCol = new Column(VAL_COL_NAME);
        valCol.setOgg("NR");
        valCol.setLun("2");
        map.put(VAL_COL_NAME, valCol);

        Column colorCol = new Column(COLOR_COL_NAME);
        colorCol.setOgg("NR");
        colorCol.setLun("2");
        map.put(COLOR_COL_NAME, colorCol);

        // Columns go on the root before addChildrenToParent runs, because each child copies its
        // parent's column map at the moment it is created.
        root.getColumnsMap().putAll(map);

        Map<String, TelbetixObject> row = new HashMap<>();
        // The root gets a zero VAL and COL row, so it has values for the same columns as its
        // descendants.
        row.put(VAL_COL_NAME, new TelbetixObject("NR;;0"));
        row.put(COLOR_COL_NAME, new TelbetixObject("NR;;0"));
        root.setRow(new Row(row));

        // Starts the recursion at level 0 with parent index 0, producing 1640 descendants.
        addChildrenToParent(0, 0, root);

        return root;
    }

    @FunctionDescription(value = "Performance per componente Grafico")
    @Function("CMP.EXA")
    public TelbetixTable bigExaData(final FUN f) {
        return getExaPerformanceTable();
    }

}
