/*
 * Provides image-lookup diagnostics and maintenance. Both IMG.LIS functions run the same lookup:
 * they ask ImageService to resolve the image for the first input object, with risalita on or off
 * according to the RIS parameter. They then read the search-path records that ImageStoreService
 * holds for that object's type, parameter and code, and render them either as a table of steps or
 * as a one-level tree. EXEC reads the IMAGE_CACHE and IMAGE_SEARCH_PATH_INFO_STORE parameters,
 * clears the image cache and/or the search-path store, and reports each command as a message in
 * FBKData.
 */
package com.telbetix.internalservices.img;

import com.auth0.jwt.internal.org.apache.commons.lang3.StringUtils;
import com.telbetix.img.ImageSearchPathInfo;
import com.telbetix.img.ImageStoreService;
import com.telbetix.internalservices.InternalServicesUtils;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.ImageService;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.collections4.ListUtils;

@ServiceDescription("Gestione immagini")
@Service("JA_00_27")
public class ImageManagerService implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each code serves both as the column key in createColumnsMap and as the cell key in every
     * row, so the two must stay identical.
     */
    private static final String STEP_COLUMN_CODE = "STEP";

    private static final String TIPO_COLUMN_CODE = "TIPO";

    private static final String PARAM_COLUMN_CODE = "PARAM";

    private static final String RPATH_COLUMN_CODE = "RPATH";

    private static final String PATH_COLUMN_CODE = "PATH";

    private static final String EXT_COLUMN_CODE = "EXT";

    private static final String SRC_COLUMN_CODE = "SRC";

    private static final String EXIST_COLUMN_CODE = "EXIST";

    private static final String TIMESTAMP_COLUMN_CODE = "TIMESTAMP";

    private static final String TIME_COLUMN_CODE = "TIME";

    /**
     * Performs the lookup itself; its result is not used here.
     */
    @Inject
    private ImageService imageService;

    /**
     * Holds the image cache and the recorded search-path records, which it both serves and clears.
     */
    @Inject
    private ImageStoreService imageStoreService;

    /**
     * Restituisce le risalite effettuate in una lista.
     *
     * @param f FUN
     * @return TelbetixTable
     */
    @FunctionDescription("Restituisce le risalite effettuate in una lista")
    @Function("IMG.LIS")
    public TelbetixTable imgLisExb(FUN f) {
        List<ImageSearchPathInfo> imageSearchPathInfos = getImageSearchPathInfos(f);
        return buildTelbetixTable(imageSearchPathInfos);
    }

    /**
     * Restituisce le risalite effettuate in una struttura ad albero.
     *
     * @param f FUN
     * @return TelbetixTreeNode
     */
    @FunctionDescription("Restituisce le risalite effettuate in una struttura ad albero")
    @Function("IMG.LIS")
    public TelbetixTreeNode imgLisTre(FUN f) {
        // Runs the same lookup as imgLisExb; only the output shape differs.
        List<ImageSearchPathInfo> imageSearchPathInfos = getImageSearchPathInfos(f);
        return buildTelbetixTreeNode(imageSearchPathInfos);
    }

    /**
     * Esegue comandi:
     * - IMAGE_CACHE=CLEAR           -> pulisce la cache immagini
     * - IMAGE_SEARCH_PATH_INFO_STORE=CLEAR -> pulisce le informazioni sulla risalita
     *
     * @param f FUN
     * @return FBKData
     */
    @FunctionDescription("Esegue comandi")
    @Function("EXEC")
    public FBKData exec(FUN f) {
        FBKData fbk = new FBKData();
        List<TelbeTixMessage> messages = new ArrayList<>();
        fbk.setMessages(messages);
        // The two commands are independent and can both run in one call, cache first; with neither
        // parameter set, the message list stays empty.
        executeImageCacheCommands(f, messages);
        executeImageSearchPathInfoStoreCommands(f, messages);
        return fbk;
    }

    private List<ImageSearchPathInfo> getImageSearchPathInfos(FUN f) {
        List<ImageSearchPathInfo> imageSearchPathInfos = new LinkedList<>();
        // RIS defaults to "1"; only "1" or "YES" (any case) turn risalita on, while any other
        // value such as "0" or "NO" turns it off.
        String risalita = InternalServicesUtils.getParametroParamValue(f, "RIS", "1");    // Default risalita effettuata.
        boolean isRisalita = "1".equalsIgnoreCase(risalita) || "YES".equalsIgnoreCase(risalita);
        // With no objects, or a null first object, nothing is looked up and an empty list is
        // returned.
        if (f.getTelbetixObjs() != null && f.getTelbetixObjs()[0] != null) {
            TelbetixObject telbetixObject0 = f.getTelbetixObjs()[0];
            // The returned URL is discarded; the store read follows this call for the same type,
            // parameter and code.
            imageService.getImageFileURLinCache(telbetixObject0.getTipo(), telbetixObject0.getParametro(), telbetixObject0.getCodice(), isRisalita);
            imageSearchPathInfos = imageStoreService.getImageSearchPathInfosFromStore(telbetixObject0.getTipo(), telbetixObject0.getParametro(), telbetixObject0.getCodice());
        }
        return imageSearchPathInfos;
    }

    private TelbetixTable buildTelbetixTable(List<ImageSearchPathInfo> imageSearchPathInfos) {
        TelbetixTable telbetixTable = new TelbetixTableImpl();
        telbetixTable.getColumnsMap().putAll(createColumnsMap());
        int count = 0;

        // A null list yields a table with columns but no rows.
        for (ImageSearchPathInfo imageSearchPathInfo : ListUtils.emptyIfNull(imageSearchPathInfos)) {
            // STEP is the 1-based position of the record in the list.
            count++;

            // Separazione tipoParam in tipo e parametro.
            String tipoParam = imageSearchPathInfo.getTipoParam();
            // The first two characters are the type and the rest the parameter: "CNCOL" gives "CN"
            // and "COL", "CN" gives "CN" and "", and "C" or null gives "" and "".
            String tipo = (tipoParam != null && tipoParam.length() >= 2) ? tipoParam.substring(0, 2) : "";
            String param = (tipoParam != null && tipoParam.length() > 2) ? tipoParam.substring(2) : "";

            String path = imageSearchPathInfo.getPath();
            String rPath = imageSearchPathInfo.getResolvedPath();
            String ext = imageSearchPathInfo.getExtension();
            String src = imageSearchPathInfo.getSource();
            // Uses "1" for found and "" for not found, matching the V2 SI/NO object of the EXIST
            // column.
            String exist = (imageSearchPathInfo.isExist() ? "1" : "");
            String timestamp = "" + imageSearchPathInfo.getTimestamp();
            String time = "" + imageSearchPathInfo.getTimeElapsed();
            Map<String, TelbetixObject> row = new LinkedHashMap<>();
            row.put(STEP_COLUMN_CODE, new TelbetixObject("NR", "", "" + count));
            row.put(TIPO_COLUMN_CODE, new TelbetixObject("", "", "" + tipo));
            row.put(PARAM_COLUMN_CODE, new TelbetixObject("", "", "" + param));
            row.put(PATH_COLUMN_CODE, new TelbetixObject("J1", "PATHFILE", "" + path));
            row.put(RPATH_COLUMN_CODE, new TelbetixObject("", "", "" + rPath));
            row.put(EXT_COLUMN_CODE, new TelbetixObject("", "", ext));
            row.put(SRC_COLUMN_CODE, new TelbetixObject("", "", "" + src));
            row.put(EXIST_COLUMN_CODE, new TelbetixObject("V2", "SI/NO", "" + exist));
            row.put(TIMESTAMP_COLUMN_CODE, new TelbetixObject("NR", "", "" + timestamp));
            row.put(TIME_COLUMN_CODE, new TelbetixObject("NR", "", "" + time));

            telbetixTable.addRow(row);
        }
        return telbetixTable;
    }

    private Map<String, Column> createColumnsMap() {

        Map<String, Column> map = new LinkedHashMap<>();

        // Insertion order into the LinkedHashMap fixes the column order STEP, TIPO, PARAM, PATH,
        // RPATH, EXT, SRC, EXIST, TIMESTAMP, TIME, which differs from the order in which the
        // constants are declared.
        InternalServicesUtils.createColumn(map, STEP_COLUMN_CODE, "Passo", "5", "NR", "");
        InternalServicesUtils.createColumn(map, TIPO_COLUMN_CODE, "Tipo", "2", "", "");
        InternalServicesUtils.createColumn(map, PARAM_COLUMN_CODE, "Parametro", "10", "OG[TIPO]", "");
        InternalServicesUtils.createColumn(map, PATH_COLUMN_CODE, "Percorso con variabili", "256", "[TIPO][PARAM]", "");
        InternalServicesUtils.createColumn(map, RPATH_COLUMN_CODE, "Percorso", "256", "J1PATHFILE", "");
        InternalServicesUtils.createColumn(map, EXT_COLUMN_CODE, "Estensione", "10", "", "");
        InternalServicesUtils.createColumn(map, SRC_COLUMN_CODE, "Origine", "5", "", "");
        InternalServicesUtils.createColumn(map, EXIST_COLUMN_CODE, "Trovata", "1", "V2SI/NO", "");
        InternalServicesUtils.createColumn(map, TIMESTAMP_COLUMN_CODE, "Istante", "15", "NR", "H");
        InternalServicesUtils.createColumn(map, TIME_COLUMN_CODE, "Tempo", "15", "NR", "");

        return map;
    }

    private TelbetixTreeNode buildTelbetixTreeNode(List<ImageSearchPathInfo> imageSearchPathInfos) {
        // The tree is flat: every record becomes a direct child of the root, in list order, with
        // the resolved path as its object code.
        TelbetixTreeNode root = new TelbetixTreeNode();
        for (ImageSearchPathInfo imageSearchPathInfo : ListUtils.emptyIfNull(imageSearchPathInfos)) {
            // Separazione tipoParam in tipo e parametro.
            String tipoParam = imageSearchPathInfo.getTipoParam();
            String tipo = (tipoParam != null && tipoParam.length() >= 2) ? tipoParam.substring(0, 2) : "";
            String param = (tipoParam != null && tipoParam.length() > 2) ? tipoParam.substring(2) : "";
            String rPath = imageSearchPathInfo.getResolvedPath();
            TelbetixTreeNode node = new TelbetixTreeNode();
            TelbetixObject telbetixObject = new TelbetixObject(tipo, param, rPath);
            node.setUserObject(telbetixObject);
            root.add(node);
        }
        return root;
    }

    private void executeImageCacheCommands(FUN f, List<TelbeTixMessage> messages) {
        String cache = AssigmentExecutor.getParamValue(f, "IMAGE_CACHE");
        // The match is exact and case-sensitive, so "clear" is reported as an invalid parameter
        // with ERROR gravity; a missing or empty value does nothing.
        if ("CLEAR".equals(cache)) {
            imageStoreService.clearImageCache();
            addMessage(messages, "Cache CLEARED", TelbeTixMessage.Gravity.INFO);
        } else if (!StringUtils.isEmpty(cache)) {
            addMessage(messages, "Invalid parameter: " + cache, TelbeTixMessage.Gravity.ERROR);
        }
    }

    private void executeImageSearchPathInfoStoreCommands(FUN f, List<TelbeTixMessage> messages) {
        String store = AssigmentExecutor.getParamValue(f, "IMAGE_SEARCH_PATH_INFO_STORE");
        // Follows the same rules as the cache command: only "CLEAR" clears, any other non-empty
        // value produces an ERROR message, and an empty value is ignored.
        if ("CLEAR".equals(store)) {
            imageStoreService.clearImageSearchPathInfoStore();
            addMessage(messages, "Image search path info store CLEARED", TelbeTixMessage.Gravity.INFO);
        } else if (!StringUtils.isEmpty(store)) {
            addMessage(messages, "Invalid parameter: " + store, TelbeTixMessage.Gravity.ERROR);
        }
    }

    /**
     * Every message built here uses mode TN; only the text and the gravity vary.
     */
    private void addMessage(List<TelbeTixMessage> messages, String msgTxt, TelbeTixMessage.Gravity g) {
        TelbeTixMessage msg = new TelbeTixMessage();
        msg.setMessage(msgTxt);
        msg.setGravity(g);
        msg.setMode(TelbeTixMessage.Mode.TN);
        messages.add(msg);
    }

}
