/*
 * Handles the events and view lookups of an input-panel form in a JSF page, as a request-scoped
 * CDI bean. Field changes, uploads, signatures and image buttons go through fieldEvent, which
 * checks the field, fires a FieldChangedEvent and may trigger a submit. submitPriv has two paths:
 * it runs a button's FUN through the dynamism manager once pre-execution approves it, or it
 * validates the visible fields, posts the form through the DAO and hands the reply to
 * submitPrivResponse. submitPrivResponse saves queued files, plays sounds, applies variables and
 * actions, and runs the panel's dynamisms. State lives on the InputPanel and its form; the
 * controller keeps only injected collaborators and also observes several CDI events.
 */
package com.telbetix.comp.inputpanel;

import com.telbetix.annotation.Selected;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.inputpanel.dao.InputPanelDAO;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.dyn.TargetIdsUpdater;
import com.telbetix.event.CallUpdateEvent;
import com.telbetix.event.ConfirmOperationEvent;
import com.telbetix.field.CountdownController;
import com.telbetix.field.FieldChangedEvent;
import com.telbetix.field.FieldEventTrigger;
import com.telbetix.field.GraphCompUtils;
import com.telbetix.gui.UpdateField;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.setup.attributes.LabelMode;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.user.LanguagesManager;
import com.telbetix.util.BoxExbUtil;
import com.telbetix.util.InpExuUtil;
import com.telbetix.util.InputUtil;
import com.telbetix.util.InvalidateCache;
import com.telbetix.util.SignatureUtil;
import com.telbetix.webui.WebUpController;
import com.telbetix.webui.css.CSSStyleClassGenerator;
import com.telbetix.webui.execution.FunPreExecutor;
import com.telbetix.webui.layout.LayoutController;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.FieldHelper;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.smeupobj.input.UploadedFile;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.util.GeoPositionUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.primefaces.context.RequestContext;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.TabChangeEvent;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller della gestione degli eventi relativi a TelbetixForm
 *
 */
@Model
public class InputPanelController extends ComponentController {

    private static final Logger LOGGER = LoggerFactory.getLogger(InputPanelController.class);

    @Inject
    @InvalidateCache
    private Event<InputPanel> invalidateCacheEvent;

    @Inject
    private TelbetixServiceGateway telbetixServiceGateway;

    /**
     * Fired only by fieldEvent, with the panel, the changed field and the panel's form filled in.
     */
    @Inject
    private Event<FieldChangedEvent<InputPanel>> fieldChangedEvent;

    /**
     * Used for the confirm-button label and the form-wide error message; the languageManager field
     * below serves the max-choice and null-value labels.
     */
    @Inject
    private LanguagesManager lm;

    /**
     * Used only by checkFieldErrors to test each layout node of a multi-format form.
     */
    @Inject
    private LayoutController layoutController;

    /**
     * Fired by forceViewUpdate. Because CDI matches observers on the runtime type of the event
     * object, firing it with an InputPanel also reaches checkFieldErrors, which observes the same
     * qualifier.
     */
    @Inject
    @ViewUpdate
    private Event<IdentifiableComponent> viewUpdateEvent;

    /**
     * Consulted only to choose between the industrial-browser beep functions and the standard
     * sound functions after a submit.
     */
    @Inject
    private WebUpController webupController;

    /**
     * Acts as a gate: a FUN built from a button or an exec string runs only when preExecuteFun
     * returns true.
     */
    @Inject
    private FunPreExecutor funPreExecutor;

    /**
     * Performs all server round trips in this class: submit, submitByFun, callInit, check and
     * sendMessage for user messages.
     */
    @Inject
    private InputPanelDAO inputPanelDAO;

    /**
     * Reached through getFunUtilityDAO and passed to the static description lookup in
     * getObjectDesc.
     */
    @Inject
    private FunUtilityDAO funUtilityDAO;

    /**
     * Receives most rendering and upload work by delegation; the package-private setter lets the
     * instance be replaced, and the internal getter picks up the replacement.
     */
    @Inject
    private InpExuUtil inpExuUtil;

    @Inject
    private LanguagesManager languageManager;

    @Inject
    private SignatureUtil signatureUtil;

    /**
     * Fired by enableComboLoad so that observers can refresh the single field whose combo has just
     * been enabled.
     */
    @Inject
    @UpdateField
    private Event<InputField> updateFieldEvent;

    /**
     * Builds the CSS class from the object's canonical form, with an empty second argument.
     */
    public static String getButtonClassName(TelbetixObject so) {
        return CSSStyleClassGenerator.getSecureTelbetixStyleClass(so.getCanonicalForm(), "");
    }

    public String getMultiConfigText(InputField f) {
        return inpExuUtil.getMultiConfigText(f);
    }

    /**
     * Chooses how an object appears in a label. An object-range field always uses CODE_AND_DESC.
     * Otherwise the panel's label-mode attribute wins when it parses. When it does not, an
     * autocomplete field falls back to CODE_AND_DESC and every other field to DESC_ONLY. Example:
     * an autocomplete field on a panel with no label mode yields the combined code-and-description
     * text.
     */
    public static String getObjectCodeAndDesc(InputPanel inputPanel, InputField field, String code, String desc) {

        String description = desc;
        LabelMode labelMode = null;
        if (field.isObjectRange()) {
            labelMode = LabelMode.CODE_AND_DESC;
        } else {
            labelMode = LabelMode.fromAttrValue(inputPanel.getLabelMode())
                    .orElse(field.isAutocomplete() ? LabelMode.CODE_AND_DESC : LabelMode.DESC_ONLY);
        }
        // CODE_ONLY replaces the text with the bare code; the two combined modes differ only in
        // which part comes first.
        switch (labelMode) {
            case CODE_ONLY:
                description = code;
                break;

            case CODE_AND_DESC:
                description = getObjectCodeAndDesc(code, desc);
                break;

            case DESC_AND_CODE:
                description = getObjectDescAndCode(code, desc);
                break;

            // DESC_ONLY falls through to default and leaves description as the desc argument
            // unchanged.
            case DESC_ONLY:
            default:
        }
        return description;
    }

    public static String getObjectCodeAndDesc(String code, String desc) {
        return InpExuUtil.getObjectCodeAndDesc(code, desc);
    }

    public static String getObjectDescAndCode(String code, String desc) {
        return InpExuUtil.getObjectDescAndCode(code, desc);
    }

    public static String getPage(InputPanel inputPanel, InputField inputField) {
        return InpExuUtil.getPage(inputPanel, inputField);
    }

    public static void onObjectChange(TelbetixObject obj) {
        // Only the text of the given object is cleared; its code and class are left as they are.
        obj.setTesto(null);
    }

    /**
     * Cancella il valore di tutti i campi presenti nel form
     * 
     * @param inp
     */
    public void resetFields(InputPanel inp) {
        // cancello il contenuto dei campi
        inp.getVisibleFields().forEach((InputField f) -> {
            f.setValue("");
        });

        this.forceViewUpdate(inp);
    }

    /**
     * Consente di trasformare un input field in una pick list passandone la lista
     * di oggetti
     * 
     * @param objects
     */
    public void setFieldAsPickList(final DualListModel<TelbetixObject> objects) {
        // Static delegate; the picked list is kept by InpExuUtil and read back through
        // getFieldAsPickList.
        InpExuUtil.setFieldAsPickList(objects);
    }

    /**
     * Restituisce la lista di objects che partono per text
     * 
     * @param text
     * @return
     */
    public List<TelbetixObject> autocomplete(String text) {
        return inpExuUtil.autocomplete(text);
    }

    public void enableComboLoad(InputField inputField) {
        InpExuUtil.enableComboLoad(inputField);
        // Firing the @UpdateField event after the flag is set means observers redraw the field
        // already in combo-loading state.
        getUpdateFieldEvent().fire(inputField);
    }

    /** Esegue i dinamismi automatici, ovvero quelli con 
     * event=changeRow, change oppure *ALL */
    public void executeAutomaticDinamism(final InputPanel inputPanel) {
        // Collects the dynamisms for the changeRow, change and *ALL events, in that order, and
        // runs each one. Before each run its implicit variables are rebuilt from every field of
        // the form, hidden ones included, mapping field name to value and null values to an empty
        // string.
        final TelbetixForm sf = inputPanel.getTelbetixForm();

        final List<Dynamism> dyns = inputPanel.getDynamisms("changeRow");
        dyns.addAll(inputPanel.getDynamisms("change"));
        dyns.addAll(inputPanel.getDynamisms("*ALL"));

        dyns.forEach((d) -> {
            // Clearing first stops variables from a previous run from surviving, for example those
            // of a field that no longer exists.
            d.getImplicitVariables().clear();
            sf.getInputFieldList().forEach((f) -> {
                d.getImplicitVariables().put(f.getName(), (null == f.getValue()) ? "" : f.getValue());
            });
            this.getDynamismManager().execute(d);
        });
    }

    /**
     * Imposta l'oggetto sul campo e gestisce l'evento di modifica del campo
     * 
     * @param inputPanel
     * @param inputField
     * @param obj
     */
    public void fieldEvent(final InputPanel inputPanel, final InputField inputField, final TelbetixObject obj) {
        // Sets the selected object on the field before the shared change handling runs, so
        // listeners see the new object.
        inputField.setTelbetixObject(obj);
        this.fieldEvent(inputPanel, inputField);
    }

    /**
     * Central change handler, reached by most input paths in this class. For ordinary fields it
     * checks multi-select limits and geo-positions, records the focused element, fires a
     * FieldChangedEvent and then submits when the field is auto-submit. For a countdown field it
     * either runs the field's Exe command and stops, or falls through to the final submit.
     */
    public void fieldEvent(final InputPanel inputPanel, final InputField inputField) {

        final FieldChangedEvent<InputPanel> event = new FieldChangedEvent<InputPanel>();

        if (!inputField.isCountdown()) {
            // se il campi è di tipo SM (selezione multipla) al primo evento cambiato non
            // passa dal form
            // quindi verifico lato client se supera il numero max di selezionabili
            if (inputField.isSelectManyCheckbox()) {
                // When the limit is reached the message is put on the field and sent to the panel,
                // and the method returns: no change event is fired and no auto-submit happens for
                // this change.
                if (GraphCompUtils.isMaxSelectCheckboxReached(inputField)) {
                    final String message = this.languageManager.getString("WEB.0103",
                            "Superato limite massimo di scelte consentite");
                    final TelbeTixMessage telbeTixMessage = new TelbeTixMessage(66, "60", message, null);
                    inputField.setMessage(telbeTixMessage);
                    this.inputPanelDAO.sendMessage(inputPanel, telbeTixMessage);
                    return;
                }
                // Once the selection is back under the limit, any earlier limit message is
                // removed.
                inputField.setMessage(null);
            }
            // gestione campo GeoPosiiton
            if (inputField.isGeoPosition()) {
                // The earlier message is cleared before each check so a corrected value does not
                // keep an old error.
                inputField.setMessage(null);
                try {
                    // The value is replaced only when the converter returns a non-null result that
                    // differs from the input. A value that converts to itself is left alone, and
                    // any exception empties the field after logging at info level.
                    final String checkAndConvertedGeoPosition = GeoPositionUtils.checkAndConvert(inputField.getValue());
                    if (checkAndConvertedGeoPosition != null
                            && !checkAndConvertedGeoPosition.equals(inputField.getValue())) {
                        inputField.setValue(checkAndConvertedGeoPosition);
                    }
                } catch (final Exception exc) {
                    InputPanelController.LOGGER.info(
                            "Exception when checking and converting geoPosition input value {}",
                            exc != null ? exc.getMessage() : null);
                    inputField.setValue("");
                }
            }

            // The client sends the secure id of the focused element with the request; storing it
            // on the panel lets focus be restored after the update. The parameter may be absent,
            // which stores null.
            Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
                    .getRequestParameterMap();
            String focusedElementSecureId = parameters.get("focusedElementSecureId");
            inputPanel.setFocusedField(focusedElementSecureId);

            event.setComp(inputPanel);
            event.setField(inputField);
            event.setForm(inputPanel.getTelbetixForm());
            // Listeners receive the panel, the field and the form together; event.setForm must
            // stay before fire.
            this.getFieldChangedEvent().fire(event);
        } else {
            // A countdown field reaches here when its timer fires. If the Cnd group has an Exe
            // attribute, that command runs as a dynamism and the method returns without
            // submitting. Otherwise execution continues to the submit below, because isCountdown
            // is true.
            final String exeAttr = inputField.getExtAttributeByName("Cnd", "Exe");
            if (StringUtils.isNotEmpty(exeAttr)) {
                this.getDynamismManager().execute(new Dynamism(inputPanel).exec(exeAttr));
                return;
            }
        }
        // Reached by an auto-submit field after its change event, or by a countdown field with no
        // Exe command. A multi-select field over its limit has already returned.
        if (GraphCompUtils.isAutoSubmit(inputField) || inputField.isCountdown()) {
            this.submit(inputPanel);
        }
    }

    public void fieldEventBlur(final InputPanel inputPanel, final InputField inputField) {

    }

    /**
     * Resolves the JSF client id by looking up the field's secure id from the view root. It
     * returns an empty string when the field is null or no component is found, so the caller
     * always gets a usable string.
     */
    public String getHtmlComponentId(InputField inputField) {
        if (inputField == null) {
            return "";
        }

        final UIComponent c = TargetIdsUpdater.findComponent(inputField.getSecureID(),
                FacesContext.getCurrentInstance().getViewRoot());
        if (c == null) {
            return "";
        }
        // restituisco il clientid del componente principale di quello selezionato
        return c.getClientId();
    }

    /**
     * Label column first, input column second; getInvertedColumnClasses gives the same pair in the
     * opposite order.
     */
    public String getColumnClasses() {
        return "-telbetix-fieldLabel,-telbetix-fieldInput";
    }

    public String getInvertedColumnClasses() {
        return "-telbetix-fieldInput,-telbetix-fieldLabel";
    }

    /**
     * The group is only tested for null; when present, the label/input pair is repeated once per
     * column by getColumnClassesPriv.
     */
    public String getColumnClasses(final InputFieldGroup group, final int columns) {
        if (group == null) {
            return "";
        }

        return InputPanelController.getColumnClassesPriv(columns, this.getColumnClasses());
    }

    private static String getColumnClassesPriv(final int columns, final String columnClasses) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            sb.append(columnClasses);
            sb.append(",");
        }
        // The substring spans the whole buffer, so the trailing comma is kept: with columns = 2
        // the result is
        // "-telbetix-fieldLabel,-telbetix-fieldInput,-telbetix-fieldLabel,-telbetix-fieldInput,"; columns <= 0
        // gives "".
        return sb.toString().substring(0, sb.toString().length());
    }

    /**
     * Chooses the inverted pair only when the label is on the right and the node has content. With
     * no content the call goes to getColumnClasses, which returns an empty string for a null
     * group, so a right-label node without content yields "".
     */
    public String getColumnClassesFromNodeLayout(NodeLayout<InputFieldGroup> nl, int columns) {
        if (nl == null) {
            return "";
        }
        // se la label è a destra inverto le classi class
        if (nl.isLabelOnRight() && nl.getContent() != null) {
            return InputPanelController.getColumnClassesPriv(columns, this.getInvertedColumnClasses());
        }
        return this.getColumnClasses(nl.getContent(), columns);
    }

    public DualListModel<TelbetixObject> getFieldAsPickList() {
        return this.getInpExuUtil().getFieldAsPickList();
    }

    FunUtilityDAO getFunUtilityDAO() {
        return this.funUtilityDAO;
    }

    InpExuUtil getInpExuUtil() {
        return this.inpExuUtil;
    }

    /**
     * Builds the text shown for an object in a combo or list. It can modify the object: it clears
     * text that doesn't match an empty code. An empty object shown as the null entry gets a
     * localized label. Fields with their own description mode format through InpExuUtil; the rest
     * go through the panel's label-mode rules. A null object yields null.
     */
    public String getItemLabel(InputPanel inputPanel, InputField field, TelbetixObject so) {
        if (null == so) {
            return null;
        }

        // se ha un tipo o una classe non standard allora non guardo il testo
        if ((((so.getTipo() != null) && !so.getTipo().trim().isEmpty())
                || ((so.getParametro() != null) && !so.getParametro().trim().isEmpty()))
                && StringUtils.isEmpty(so.getCodice()) && !StringUtils.isEmpty(so.getTesto())) {
            // azzero testo errato
            so.setTesto("");
        }

        // Gestione combo con valore nullo (codice vuoto e descrizione "Valore nullo",
        // gestito tramite tag Blk nell' xml)
        // il controller mi restituisce una TelbetixObject con codice vuoto e descrizione
        // vuota, bisogna rappresentare un oggetto con descrizione "Valore nullo"
        if (StringUtils.isEmpty(so.getCodice()) && StringUtils.isEmpty(so.getTesto()) && field.isGraphComp()
                && "Yes".equals(
                        field.getExtAttributeByName(field.getGraphComp().getXmlAttributeValue(), "Blk"))) {
            return this.languageManager.getString("WEB.0109", "<Valore nullo>");
        }

        // A field-level description mode takes precedence over the panel's label mode.
        if (field.hasDescrMode()) {
            return this.getObjectCodeAndDescFromField(field, so);
        } else {
            return getObjectCodeAndDesc(inputPanel, field, so.getCodice(), so.getTesto());
        }
    }

    /**
     * Restituise la descrizione (se impostata) e la cocification dell'oggetto, se
     * presente
     * 
     * @param telbetixObject l'oggetto per il quale andiamo a cercare codice e
     *                    descrizione
     * @return descrizione e coodifica dell'oggetto
     */
    public String getObjectCodeAndDesc(TelbetixObject telbetixObject) {
        return this.getInpExuUtil().getObjectCodeAndDesc(telbetixObject);
    }

    public String getObjectCodeAndDescFromField(InputField field, TelbetixObject telbetixObject) {
        return this.getInpExuUtil().getObjectCodeAndDesc(field, telbetixObject);
    }

    /**
     * restituise l'abbreviazione dell'oggetto
     * 
     * @param telbetixObject
     * @return abbreviazione dell'oggetto se presente
     */
    public String getObjectDecode(final TelbetixObject telbetixObject) {
        return this.getInpExuUtil().getObjectDecode(telbetixObject);
    }

    /**
     * restituise la descrizione dell'oggeto
     * 
     * @param telbetixObject l'oggetto per il quale andiamo a cercare la descrizione
     * @return la descrizioine dell'oggetto
     */
    public String getObjectDesc(final TelbetixObject telbetixObject) {
        // Static lookup; the DAO is passed through the getter so a DAO set with setFunUtilityDAO
        // is the one used.
        return InpExuUtil.getObjectDesc(telbetixObject, this.getFunUtilityDAO());
    }

    public List<TelbetixObject> getTelbetixObjectsByField(VariableContext vc, InputField inputField, boolean excludeBlank) {
        return this.inpExuUtil.getTelbetixObjectsByField(vc, inputField, excludeBlank);
    }

    /**
     * For graphical components, a BTN whose BtnMap attribute is non-empty is routed to the
     * layout-remapped button with that key. Any other graphical component runs its own value as a
     * dynamism. Non-graphical fields run the button-exec FUN of their object when the object has a
     * code.
     */
    public void handleBtnClick(InputPanel inputPanel, InputField inputField, int rowIndex) {
        if (inputField.isGraphComp()) {
            String buttonKey = inputField.getExtAttributeByName("BtnMap");
            if (GraphComp.BTN.equals(inputField.getGraphComp()) && (null != buttonKey) && !"".equals(buttonKey)) {
                this.handleLayoutBtnClick(inputPanel, inputField, buttonKey);
            } else {
                // se non il bottone/l'icona non sono associati ad una data key allora eseguo il
                // dinamismo associato al campo
                this.getDynamismManager().execute(new Dynamism(inputPanel).exec(inputField.getValue()));
            }
        } else {
            // getTelbetixObject() is assumed to be non-null for fields that are not graphical
            // components.
            if (inputField.getTelbetixObject().getCodice() != null) {
                String fun = BoxExbUtil.getBtnExec(inputField.getTelbetixObject());
                if ((null != fun) && !fun.isEmpty()) {
                    // The exec text is first evaluated against the panel's expressions, then
                    // parsed. A non-virtual FUN runs only when pre-execution approves it.
                    FUN funObj = new FUNParser().parse(inputPanel.evaluateExpression(fun));
                    if (!funObj.isVirtual()) {
                        boolean fire = this.funPreExecutor.preExecuteFun(funObj, inputPanel);
                        if (fire) {
                            this.getDynamismManager().execute(new Dynamism(inputPanel).exec(funObj.toString()));
                        }
                    } else {
                        // For a virtual FUN the original exec string is executed, not the
                        // evaluated text, and no pre-execution check is made.
                        this.getDynamismManager().execute(new Dynamism(inputPanel).exec(fun.toString()));
                    }
                }
            }
        }
    }

    /**
     * Gestisce l'upload dei file multipli
     * 
     * @param event
     * @throws NoSuchAlgorithmException
     */
    public void handleFileUpload(FileUploadEvent event) throws NoSuchAlgorithmException {
        // The upload component must carry the panel and the field as its comp and field
        // attributes. Both casts read them, and a missing attribute yields null here.
        InputPanel inp = (InputPanel) event.getComponent().getAttributes().get("comp");
        InputField field = (InputField) event.getComponent().getAttributes().get("field");

        String uploadFolder = InpExuUtil.getUploadFolder(inp, field);
        // Only the base name is kept, so a client path such as C:\dir\a.txt becomes a.txt before
        // it joins the upload folder.
        String fileName = getBaseFileName(event.getFile().getFileName());
        try {
            // Immediate-upload fields are written to the provider at once. The others are queued
            // in the field's uploaded files and written by submitPrivResponse only after a
            // successful update.
            if (GraphCompUtils.isImmediateUpload(field)) {
                this.getInpExuUtil().storeFileOnProvider(fileName, uploadFolder,
                        event.getFile().getInputstream());
            } else {
                UploadedFile uploadedFile = new UploadedFile();
                uploadedFile.setName(fileName);
                uploadedFile.setStream(event.getFile().getInputstream());

                field.getUploadedFiles().add(uploadedFile);
            }
            // The stored value is the folder and the base name joined directly; for example,
            // folder X/ with file a.txt gives X/a.txt.
            String value = uploadFolder + fileName;
            if (GraphCompUtils.isMultiUpload(field)) {
                // A multi-upload field gets one new object per file, with the field object's type
                // and parameter and the path as its code. The list is then set back on the field.
                final TelbetixObject toAdd = new TelbetixObject(field.getTelbetixObject().getTipo(),
                        field.getTelbetixObject().getParametro(), value);
                final List<TelbetixObject> objs = field.getTelbetixObjectList();
                objs.add(toAdd);
                field.setTelbetixObjectList(objs);
            } else {
                field.setValue(value);
            }
            // Running the change handler lets listeners and auto-submit react to each uploaded
            // file.
            this.fieldEvent(inp, field);
        } catch (IOException e) {
            // On an IOException the trace is printed and fieldEvent is skipped, so no change is
            // signalled for that file.
            e.printStackTrace();
        }
    }

    /**
     * Reads the same comp and field attributes as handleFileUpload. Unlike the other upload
     * handlers, it lets an IOException propagate to the caller.
     */
    public void handleObjectImageUpload(FileUploadEvent event) throws NoSuchAlgorithmException, IOException {
        final InputPanel comp = (InputPanel) event.getComponent().getAttributes().get("comp");
        final InputField field = (InputField) event.getComponent().getAttributes().get("field");

        this.getInpExuUtil().handleObjectImageUpload(comp, field, getBaseFileName(event.getFile().getFileName()),
                event.getFile().getInputstream());
        this.fieldEvent(comp, field);
    }

    /**
     * Gestisce l'upload del file
     * 
     * @param inp
     * @param field
     * @return
     * @throws NoSuchAlgorithmException
     */
    public String handleSimpleFileUpload(final InputPanel inp, final InputField field)
            throws NoSuchAlgorithmException {
        // Takes the file bound to the field as a PrimeFaces uploaded file and stores it as the
        // field's single value, immediately or queued as in handleFileUpload. Returning null from
        // a JSF action keeps the current view.
        final org.primefaces.model.UploadedFile file = (org.primefaces.model.UploadedFile) field.getUploadedFile();

        try {
            String uploadFolder = InpExuUtil.getUploadFolder(inp, field);
            String fileName = getBaseFileName(file.getFileName());
            if (GraphCompUtils.isImmediateUpload(field)) {
                this.getInpExuUtil().storeFileOnProvider(fileName, uploadFolder, file.getInputstream());
            } else {
                UploadedFile uploadedFile = new UploadedFile();
                uploadedFile.setName(fileName);
                uploadedFile.setStream(file.getInputstream());

                field.getUploadedFiles().add(uploadedFile);
            }
            field.setValue(uploadFolder + fileName);
            this.fieldEvent(inp, field);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gestisce l'upload dell'immagine
     * 
     * @param comp
     * @param field
     * @return
     * @throws NoSuchAlgorithmException
     */
    public String handleSimpleImageUpload(final InputPanel comp, final InputField field)
            throws NoSuchAlgorithmException {

        // Same pattern as handleSimpleFileUpload, but storage and value setting are handled by
        // InpExuUtil's image upload. An IOException skips fieldEvent.
        final org.primefaces.model.UploadedFile file = (org.primefaces.model.UploadedFile) field.getUploadedFile();

        try {
            this.getInpExuUtil().handleObjectImageUpload(comp, field, getBaseFileName(file.getFileName()),
                    file.getInputstream());
            this.fieldEvent(comp, field);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Restituisce il solo nome del file, senza eventuali percorsi
     * 
     * @param fileName nome del file ricevuto
     * @return nome del file senza cartelle
     */
    private static String getBaseFileName(final String fileName) {
        if (fileName == null) {
            return null;
        }
        // Takes the text after the last slash or backslash, whichever comes later, so both Unix
        // and Windows client paths are cut. Example: ../x gives x, and a name with no separator is
        // kept whole.
        final int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        final String baseName = idx >= 0 ? fileName.substring(idx + 1) : fileName;
        // A bare . or .. left after cutting becomes an empty string, so a name that only refers to
        // a directory is not joined onto the upload folder.
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }
        return baseName;
    }

    /**
     * Only the first entry of the map is used, in the map's iteration order; a null or empty map
     * is ignored.
     */
    public void onFieldSelection(@Observes @Selected Map<InputField, InputPanel> fieldMap) {
        if (null != fieldMap && !fieldMap.isEmpty()) {
            InputField field = fieldMap.keySet().iterator().next();
            InputPanel panel = fieldMap.get(field);
            this.fieldEvent(panel, field);
        }
    }

    void setFunUtilityDAO(final FunUtilityDAO funUtilityDAO) {
        this.funUtilityDAO = funUtilityDAO;
    }

    void setInpExuUtil(final InpExuUtil inpExuUtil) {
        this.inpExuUtil = inpExuUtil;
    }

    /**
     * Invia i valori dei campi con l'objects passato in evId.
     * 
     * @param inputPanel
     * @param so
     */
    public void submit(InputPanel inputPanel, TelbetixObject so) {
        // The focused element is recorded before submitting so it can be restored after the
        // update; submitPriv itself does not read request parameters.
        Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap();
        String focusedElementSecureId = parameters.get("focusedElementSecureId");
        inputPanel.setFocusedField(focusedElementSecureId);

        this.submitPriv(inputPanel, so);
    }

    /**
     * Invia la richiesta di comando. Verifica che il comando sia un'azione o un FUN
     * 
     * @param inp
     * @param inpButton
     */
    public void submitCommand(InputPanel inp, InputButton inpButton) {
        // A null button means a plain submit. Action buttons go to submitAction, and all other
        // buttons submit their own object, which submitPriv may treat as an exec FUN or as a key
        // button.
        if (inpButton != null) {
            if (inpButton.isAction()) {
                submitAction(inp, inpButton);
            } else {
                submitPriv(inp, inpButton.getTelbetixObject());
            }
        } else {
            submitPriv(inp, null);
        }
    }

    /**
     * Gestisce la richiesta di aggiornamento di un InputPanel, inviandone i valori
     * 
     * @param event
     */
    public void onCallUpdate(@Observes CallUpdateEvent event) {
        // Only InputPanel targets are handled; other components are ignored. A non-blank virtual
        // parameter becomes a J1/KEY object whose code is that parameter, submitted directly
        // without reading the focus parameter. Otherwise a plain submit runs, which does read it.
        TelbetixUIComponent comp = event.getCompRef();
        FUN fun = event.getFun();
        String virtualFunParam = fun.getVirtualFUNParam();
        if (comp != null && comp instanceof InputPanel) {
            InputPanel inputPanel = (InputPanel) comp;
            TelbetixObject telbetixObject = null;

            if (StringUtils.isNotBlank(virtualFunParam)) {
                telbetixObject = new TelbetixObject();
                telbetixObject.getTelbetixClass().setTipo("J1");
                telbetixObject.getTelbetixClass().setParametro("KEY");
                telbetixObject.setCodice(virtualFunParam);
                submitPriv(inputPanel, telbetixObject);
            } else {
                submit(inputPanel, telbetixObject);
            }
        }
    }

    /**
     * Invia i valori dei campi senza objects.
     * 
     * @param inputPanel
     */
    public void submit(final InputPanel inputPanel) {
        this.submit(inputPanel, null);
    }

    public void submitAction(InputPanel inputPanel, InputButton button) {
        // Dispatches on the code of the action's object. *UPDATE is a plain submit, *INSERT asks
        // the DAO for initialization and *CHECK asks the DAO to check the panel. Any other code is
        // only logged.
        switch (button.getTelbetixObject().getCodice()) {
            case "*UPDATE":
                this.submitPriv(inputPanel, null);
                break;

            case "*INSERT":
                this.inputPanelDAO.callInit(inputPanel);
                break;

            case "*DELETE":
                // Delete mode is set on the form before the submit so the DAO request carries it.
                inputPanel.getTelbetixForm().setInDeleteMode(true);
                this.submitPriv(inputPanel, null);
                break;

            case "*CHECK":
                this.inputPanelDAO.check(inputPanel, null);
                break;
            default:
                LOGGER.error("Non gestito {}", button.getTelbetixObject().getCodice());
        }
    }

    /**
     * Ferma eventuali countdown attivi
     *
     * @param inputPanel
     */
    private void stopCountdowns(InputPanel inputPanel) {
        // Only visible countdowns are stopped; hidden ones keep running and are listed by
        // getHiddenCountdowns.
        inputPanel.getTelbetixForm().getInputFieldList().stream()
                .filter(field -> field.isCountdown() && !field.isHidden())
                .forEach(field -> CountdownController.stop(field));
    }

    public List<InputField> getHiddenCountdowns(InputPanel inputPanel) {
        return inputPanel.getTelbetixForm().getInputFieldList().stream()
                .filter(field -> field.isCountdown() && field.isHidden())
                .collect(Collectors.toList());
    }

    /**
     * Countdowns are stopped first on both paths. An object with a non-blank exec runs that FUN
     * client-side through a dynamism, with extra setup parameters appended. Otherwise each visible
     * field is validated and the whole form is posted with an optional key object, and the reply
     * goes to submitPrivResponse.
     */
    private void submitPriv(final InputPanel inputPanel, final TelbetixObject so) {

        this.stopCountdowns(inputPanel);

        if ((so != null) && (null != so.getExec() && !so.getExec().trim().isEmpty())) {
            // Extra parameters are first looked up among the form's commands by the object's code.
            String operationExtParameters = InputUtil.searchExtParameters(inputPanel.getTelbetixForm().getCommands(),
                    so.getCodice());
            // se non ho trovato extParams provo ad applicare l'assignment per estrarli
            if (operationExtParameters == null && so.getCodice().contains("(")) {
                // When the command lookup finds nothing and the code looks like assignments
                // (contains a parenthesis), the code is compiled and its ExtParams value is used
                // if present.
                AssignmentList list = AssigmentExecutor.compile(so.getCodice());
                if (list != null) {
                    VariableAssignment va = list.getAssignment("ExtParams");
                    if (va != null) {
                        operationExtParameters = va.getVariableValue().getValue();
                    }
                }
            }

            final FUN funObj = new FUNParser().parse(so.getExec());
            // A missing setup becomes an empty string so the concatenation below never produces
            // the text null.
            String sgObj = Objects.toString(funObj.getSetupGrafico(), "");
            // se esistono extParams li appendo al sg
            if (operationExtParameters != null) {
                // When the parameters are wrapped in SG(...), only the inner part is kept. The
                // greedy group stops at the last closing parenthesis, so SG(Foo(1)) yields Foo(1).
                Pattern p = Pattern.compile("SG\\((.*)\\)");
                Matcher m = p.matcher(operationExtParameters);
                if (m.find()) {
                    operationExtParameters = m.group(1);
                }
            }
            // Non-blank parameters are appended after a single space. Example: setup A(1) with
            // parameters Foo(1) gives A(1) Foo(1). An empty setup gives a leading space, and blank
            // parameters leave the setup unchanged.
            sgObj += StringUtils.isNotBlank(operationExtParameters) ? " " + operationExtParameters : "";
            funObj.setSetupGrafico(sgObj);

            final boolean ris = this.funPreExecutor.preExecuteFun(funObj, inputPanel);
            if (ris) {
                this.getDynamismManager().execute(new Dynamism(inputPanel).exec(funObj.toString()));
            }
        } else {

            // Validation runs on every visible field before the post; this method does not check
            // its outcome, and the DAO submit follows in every case.
            inputPanel.getVisibleFields().stream()
                    .forEach((InputField field) -> this.getInpExuUtil().clientValidation(inputPanel, field,
                            inputPanel.getTelbetixForm()));

            TelbetixObject so2 = so;
            // Supporto per i bottoni
            if ((so != null) && so.isButton()) {
                String codice = so.getCodice();
                if (codice != null && codice.contains("(")) {
                    AssignmentList list = AssigmentExecutor.compile(codice);
                    VariableAssignment e = list.getAssignment("E");
                    if (e != null) {
                        codice = e.getVariableValue().getValue();
                        FUN parsedFun = new FUNParser().parse(codice);
                        // Proviamo a lavorare per bottoni
                        if (parsedFun.isVirtual()) {
                            codice = parsedFun.getVirtualFUNParam();
                        }
                    }
                }
                so2 = new TelbetixObject("J1", "KEY", codice);
            }
            // invia i valori di tutti i campi (SubmitType request)
            InputPanelResponse response = inputPanelDAO.submit(inputPanel, so2);

            // The reply is handled here the same way as a confirmation reply in onConfirmResponse.
            submitPrivResponse(response, inputPanel);
        }
    }

    /**
     * Ritorno conferma esplicita dell'operazione. Gestito solo se la FUN chiamata
     * ha setting Cmd(SHR)
     *
     * @param event
     */
    public void onConfirmResponse(@Observes ConfirmOperationEvent event) {
        // Only InputPanel targets react. The event's FUN is sent back through the DAO, and its
        // reply goes through the same handling as a normal submit.
        TelbetixUIComponent comp = event.getCompRef();
        if (comp != null && comp instanceof InputPanel) {
            InputPanel inputPanel = (InputPanel) comp;
            // invio la risposta alla fun
            InputPanelResponse response = inputPanelDAO.submitByFun(event.getFun(), inputPanel);
            // gestisco la risposta del servizio
            this.submitPrivResponse(response, inputPanel);
        }
    }

    /**
     * Applies a submit reply and then runs dynamisms. Click dynamisms are included only when the
     * panel has no update service; Update, *ALL and defaultevent follow in that order. Update
     * dynamisms run only when the reply reports a successful update. A null reply skips files,
     * sounds, variables and actions, but the other dynamisms, error focus and title refresh still
     * run.
     */
    public void submitPrivResponse(final InputPanelResponse response, final InputPanel inputPanel) {
        final TelbetixForm sf = inputPanel.getTelbetixForm();

        final List<Dynamism> dyns = new LinkedList<>();
        if (!inputPanel.hasUpdateService()) {
            // il dinamismo click viene inserito solo se non c'e' l'update di conferma,
            // sotto click devono stare solo i dinamismi lato client
            dyns.addAll(inputPanel.getDynamisms("Click"));
        }

        dyns.addAll(inputPanel.getDynamisms("Update"));
        dyns.addAll(inputPanel.getDynamisms("*ALL"));
        dyns.addAll(inputPanel.getDynamisms("defaultevent"));

        if (response != null) {

            // parametri suono sia di notifica che di errore
            final String frec = "0";
            final String dur = "0";
            final String sil = "0";

            if (response.isUpdate()) {
                // invio i file solamente se l'operazione di aggiornamento va a buon fine
                inputPanel.getTelbetixForm().getVisibleInputFields().stream()
                        .filter(field -> field.isFile() && !GraphCompUtils.isImmediateUpload(field))
                        .forEach(field -> {
                            String uploadFolder = InpExuUtil.getUploadFolder(inputPanel, field);
                            field.getUploadedFiles().forEach(uf -> {
                                try {
                                    LOGGER.info("*** Saving file {} on provider", uf.getName());
                                    inpExuUtil.storeFileOnProvider(uf.getName(), uploadFolder, uf.getStream());
                                } catch (NoSuchAlgorithmException | IOException e) {
                                    LOGGER.error("Error saving file {} on provider", uf.getName(), e);
                                    this.inputPanelDAO.sendMessage(inputPanel, new TelbeTixMessage(66, "60",
                                            "Errore nel salvataggio del file " + uf.getName(), null));
                                }
                            });
                            field.setUploadedFiles(null);
                        });

                // scrittura suoni e vibrazioni su dispositivi
                if (inputPanel.getConfVibration()) {
                    // RequestContext.execute queues the script to run on the client once the Ajax
                    // response arrives.
                    final RequestContext rc = RequestContext.getCurrentInstance();
                    rc.execute("confirmVibration()");
                }
                // scrittura suono su browser
                if (inputPanel.getConfSound()) {
                    // Industrial browsers get the beep function with explicit arguments; other
                    // browsers use the plain sound function.
                    if (this.webupController.isIndustrialBrowser()) {
                        final RequestContext rc = RequestContext.getCurrentInstance();
                        rc.execute("confirmBeepBrowser(" + frec + "," + dur + "," + sil + ")");
                    } else {
                        final RequestContext rc = RequestContext.getCurrentInstance();
                        rc.execute("confirmSound()");
                    }
                }
            } else {
                if (inputPanel.getErrorAlarm()) {
                    if (this.webupController.isIndustrialBrowser()) {
                        final RequestContext rc = RequestContext.getCurrentInstance();
                        rc.execute("errorBeepBrowser(" + frec + "," + dur + "," + sil + ")");
                    } else {
                        final RequestContext rc = RequestContext.getCurrentInstance();
                        rc.execute("errorAlarm()");
                    }

                }
                // scrittura vibrazione su dispositivi
                if (inputPanel.getErrorVibration()) {
                    final RequestContext rc = RequestContext.getCurrentInstance();
                    rc.execute("errorVibration()");
                }
            }
            // Variables returned by the service are applied to the panel and logged before actions
            // are handled.
            if (response.getVariables() != null) {
                this.executeAndLogAssignments(inputPanel, response.getVariables());
            }

            // The actions are stored on the panel first because manageActions reads them from
            // there.
            inputPanel.setActions(response.getActions());

            this.manageActions(inputPanel);
        }

        // Each dynamism gets fresh implicit variables built from every form field; an Update
        // dynamism is dropped unless the reply exists and reports an update.
        dyns.stream()
                .filter(d -> !d.getEvent().equals("Update") || (null != response && response.isUpdate()))
                .forEach((d) -> {
                    d.getImplicitVariables().clear();
                    sf.getInputFieldList().forEach((final InputField f) -> {
                        // When a field has an EncodeTo attribute, its value is encoded before it
                        // becomes a variable; a null value ends up as an empty string either way.
                        final String encoding = f.getExtAttributeByName("EncodeTo");
                        String inputFieldValue = f.getValue();
                        if ((null != encoding) && !encoding.isEmpty()) {
                            inputFieldValue = InputUtil.encodeTo(f.getValue(), encoding);
                        }
                        d.getImplicitVariables().put(f.getName(), (null == inputFieldValue) ? "" : inputFieldValue);
                    });
                    this.getDynamismManager().execute(d);
                });

        // If any visible field is in error, the client is told to focus the first one, with the
        // panel key passed as a quoted string argument.
        inputPanel.getTelbetixForm().getVisibleInputFields().stream()
                .filter(f -> f.isInError())
                .findFirst()
                .ifPresent(f -> {
                    final RequestContext rc = RequestContext.getCurrentInstance();
                    rc.execute("focusOnFirstFieldInError('" + inputPanel.getKey() + "');");
                });
        // The component's title area is refreshed after every reply, including a null one.
        final RequestContext rc = RequestContext.getCurrentInstance();
        rc.update("webup:component-title-" + inputPanel.getKey());
    }

    /**
     * Restituisce la lista dei commands rimappati a sinistra + i bottoni attivi
     * Conferma e Reset
     * 
     * @param inputPanel il componente InputPanel
     * @return lista comandi
     */
    public List<InputButton> getBottomLeftCommands(InputPanel inputPanel) {
        // Starts from the commands with no position or exactly BL that are not remapped into the
        // layout. Reset is inserted at the front first and Confirm after it, so when both are
        // enabled Confirm comes first and Reset second. onKetchupBtnClicked handles the codes
        // confirmButton and resetButton separately from other commands.
        List<InputButton> commands = getNotLayoutRemappedCommands(inputPanel);
        if (inputPanel.isFieldReset()) {
            final TelbetixObject so = new TelbetixObject(";;resetButton");
            so.setI("J4;WEBICO;broom");
            final String label = "Reset";
            so.setTesto(label);
            final InputButton b = new InputButton();
            b.setTelbetixObject(so);
            commands.add(0, b);
        }
        // bottone conferma
        if (inputPanel.isShowSubmit()) {
            // bottone principale
            final TelbetixObject so = new TelbetixObject(";;confirmButton");
            so.setI("J4;WEBICO;check");
            // testo bottone principale
            String confirmLabel = inputPanel.getConfirmLabel();
            // A null or blank confirm label on the panel falls back to the localized default text.
            final String label = (confirmLabel == null || confirmLabel.trim().equals(""))
                    ? this.lm.getString("WEB.0001", "Conferma")
                    : confirmLabel;
            // annoto testo nel SO di base
            so.setTesto(label);
            final InputButton b = new InputButton();
            b.setTelbetixObject(so);
            commands.add(0, b);
        }

        return commands;
    }

    /**
     * Recupera la lista di bottoni non rimappati nel layout da rappresentare in alto
     * (posizione TR o TL) oppure in basso (posizione BL o BR) di un inputPanel. Sono
     * inclusi anche i bottoni senza posizione
     *
     * @param inputPanel l'inputpanel per il quale individuare i bottoni da
     *                   rappresentare
     * @param placeOnTop true per i bottoni in alto, false per quelli in basso
     * @return la lsita di bottoni da rappresentare
     */
    public List<InputButton> getNotLayoutRemappedCommands(InputPanel inputPanel, Boolean placeOnTop) {
        // Matches positions by prefix, so values starting with TR or TL count as top and values
        // starting with BL or BR as bottom. Buttons with no position appear in both lists. Buttons
        // remapped into the layout, or not renderable, are left out.
        List<InputButton> notLayoutRemappedCommands = new ArrayList<InputButton>();
        if (inputPanel != null && inputPanel.getTelbetixForm() != null) {
            // recupero la lista dei comandi rimappati nel layout
            final List<String> listOfLayoutRemappedCommands = inputPanel.getListOfLayoutRemappedButtons();

            // recupero la lista di comandi con la posizione richiesta e non rimappati nel
            // layout aggiungendoli alla lista
            if (placeOnTop) {
                // Aggiorno la lista
                notLayoutRemappedCommands.addAll(
                        inputPanel.getTelbetixForm().getCommands().stream()
                                .filter((InputButton btn) -> (!btn.hasPosition() || btn.getPosition().startsWith("TR")
                                        || btn.getPosition().startsWith("TL"))
                                        && !listOfLayoutRemappedCommands.contains(btn.getTelbetixObject().getCodice())
                                        && btn.isRenderizable())
                                .collect(Collectors.toList()));

            } else {
                notLayoutRemappedCommands.addAll(
                        inputPanel.getTelbetixForm().getCommands().stream()
                                .filter((InputButton btn) -> (!btn.hasPosition() || btn.getPosition().startsWith("BL")
                                        || btn.getPosition().startsWith("BR"))
                                        && !listOfLayoutRemappedCommands.contains(btn.getTelbetixObject().getCodice())
                                        && btn.isRenderizable())
                                .collect(Collectors.toList()));
            }
        }
        return notLayoutRemappedCommands;
    }

    public List<InputButton> getNotLayoutRemappedCommands(InputPanel inputPanel) {
        // Unlike the two-argument version, this one accepts only an exact BL position, besides
        // buttons with no position.
        List<InputButton> notLayoutRemappedCommands = new ArrayList<InputButton>();
        if (inputPanel != null && inputPanel.getTelbetixForm() != null) {
            final List<String> listOfLayoutRemappedCommands = inputPanel.getListOfLayoutRemappedButtons();
            // comandi senza posizione o con posizione BL e non rimappati nel layout
            notLayoutRemappedCommands.addAll(
                    inputPanel.getTelbetixForm().getCommands().stream()
                            .filter((InputButton btn) -> (!btn.hasPosition() || "BL".equals(btn.getPosition()))
                                    && !listOfLayoutRemappedCommands.contains(btn.getTelbetixObject().getCodice())
                                    && btn.isRenderizable())
                            .collect(Collectors.toList()));
        }
        return notLayoutRemappedCommands;
    }

    public String getNotLayoutRemappedCommandsClass(InputPanel inputPanel, InputButton btn) {
        final TelbetixObject cmd = btn.getTelbetixObject();
        // A non-empty style on the button object becomes a secure cell class for this panel.
        final String style = null != cmd.getStyle() && !cmd.getStyle().isEmpty()
                ? CSSStyleClassGenerator.getSecureCellGClass(cmd.getStyle(), inputPanel)
                : "";
        String hideLabel = ""; // aggiungo la gestione della classe css per poter nascondere il label
        // A non-action button with blank text gets hideLabel. Example: with no style this yields
        // -telbetix-inputpanelbutton followed by two spaces and hideLabel.
        if (!btn.isAction()
                && (btn.getTelbetixObject().getTesto() == null || btn.getTelbetixObject().getTesto().trim().isEmpty())) {
            hideLabel = " hideLabel";
        }
        return "-telbetix-inputpanelbutton " + style + hideLabel;
    }

    private void handleLayoutBtnClick(final InputPanel inputPanel, final InputField inputField,
            final String buttonKey) {
        // Looks up the command whose code equals the BtnMap key; when none is found nothing
        // happens. Actions go to submitAction. A non-empty exec runs directly as a dynamism
        // without pre-execution, and otherwise an object with a code is submitted through
        // submitPriv.
        if ((null != buttonKey) && !"".equals(buttonKey)) {
            final InputButton btn = this.retrieveCommandButtonRemapped(inputPanel, buttonKey);

            if (null != btn) {
                if (btn.isAction()) {
                    this.submitAction(inputPanel, btn);
                } else {
                    final TelbetixObject so = btn.getTelbetixObject();
                    if (null != so && null != so.getExec() && !"".equals(so.getExec())) {
                        this.getDynamismManager().execute(new Dynamism(inputPanel).exec(so.getExec()));
                    } else if ((null != so) && (null != so.getCodice())) {
                        this.submitPriv(inputPanel, so);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unlikely-arg-type")
    private static InputButton retrieveCommandButtonRemapped(final InputPanel inputPanel, final String buttonKey) {
        // Compares each command's code with the key and returns the first match, or null when no
        // command has that code.
        return inputPanel.getTelbetixForm().getCommands().stream()
                .filter(button -> button.getTelbetixObject().getCodice().equals(buttonKey))
                .findAny()
                .orElse(null);
    }

    public void handleElectronFileReader(Object obj) {
        // This method and the three below only log a warning for the panel and do nothing else.
        LOGGER.warn("InputPanel does not supported FileReader yet.");
    }

    public void handleElectronCommandExecute(Object obj) {
        LOGGER.warn("InputPanel does not supported CommandExecute yet.");
    }

    public void retrieveFileContentFromJs(Object obj) {
        LOGGER.warn("InputPanel does not supported FileReader yet.");
    }

    public void retrieveExitContentFromJs(Object obj) {
        LOGGER.warn("InputPanel does not supported CommandExecute yet.");
    }

    /**
     * Cancella il valore del campo passato come parametro
     * 
     * @param inp la form in cui il campo da cancellare è contenuto
     * @param f   il campo di cui cancellare il valore
     */
    public void clearField(InputPanel inp, InputField f) {
        // Going through fieldEvent means change listeners run and an auto-submit field submits at
        // once after being cleared.
        f.setValue("");
        this.fieldEvent(inp, f);
    }

    public void clearFieldIfNotEmpty(InputPanel inp, InputField f) {
        // Skips fields that are already empty so no change event or auto-submit is fired for them.
        if (!StringUtils.isEmpty(f.getValue())) {
            this.clearField(inp, f);
        }
    }

    Event<FieldChangedEvent<InputPanel>> getFieldChangedEvent() {
        return this.fieldChangedEvent;
    }

    TelbetixServiceGateway getTelbetixServiceGateway() {
        return this.telbetixServiceGateway;
    }

    void setTelbetixServiceGateway(final TelbetixServiceGateway telbetixServiceGateway) {
        this.telbetixServiceGateway = telbetixServiceGateway;
    }

    /* UPLOAD SIGNATURE */
    public void handleSignatureUpload(final ValueChangeEvent event) throws NoSuchAlgorithmException {
        // The new component value is taken as the signature JSON; an empty value stops here. The
        // field and panel come from the component's field and comp attributes, and fieldEvent then
        // signals the change.
        final String json = event.getNewValue().toString();
        if ((null == json) || "".equals(json)) {
            return;
        }

        final InputField inputField = (InputField) event.getComponent().getAttributes().get("field");
        final InputPanel inputPanel = (InputPanel) event.getComponent().getAttributes().get("comp");

        this.signatureUtil.handleSignatureUpload(json, inputField, null, inputPanel, null);
        this.fieldEvent(inputPanel, inputField);
    }

    public SignatureUtil getSignatureUtil() {
        return this.signatureUtil;
    }

    public void setSignatureUtil(SignatureUtil signatureUtil) {
        this.signatureUtil = signatureUtil;
    }

    /**
     * Calcola la classe alla quale appartiene il campo di input.
     * 
     * @param comp
     * @param f
     * @param rowIndex
     * @return
     */
    public String getFieldClass(final BasicTelbetixUIComponent comp, final InputField f, int rowIndex) {
        // Only InputPanel components get a class, computed from their form; any other component
        // gets an empty string.
        if (comp instanceof InputPanel) {
            return InpExuUtil.getFieldClass(comp, ((InputPanel) comp).getTelbetixForm(), f);
        }
        return "";
    }

    public String getFieldTooltipClass(InputPanel inp, InputField f) {
        String classField = "";
        if (f != null) {
            // A field with a tooltip gets a leading-space class so it can be appended to other
            // classes; a null field yields an empty string.
            classField = f.getTooltip() ? " has-tooltip" : classField;
        }
        return classField;
    }

    Event<InputField> getUpdateFieldEvent() {
        return this.updateFieldEvent;
    }

    public void checkFieldErrors(@Observes @com.telbetix.gui.ViewUpdate InputPanel comp) {
        // Runs on each view update of a panel whose form is multi-format. Because the OR
        // short-circuits, checkLayoutErrors is not called for layouts after the first one that
        // reports an error. At most one generic localized message is sent.
        if (comp.getTelbetixForm() != null && comp.getTelbetixForm().isMultiFormat()) {

            boolean hasErrors = false;

            for (NodeLayout<InputFieldGroup> layout : comp.getTelbetixForm().getLayouts()) {
                hasErrors = hasErrors || this.layoutController.checkLayoutErrors(layout);
            }
            if (hasErrors) {
                TelbeTixMessage mex = new TelbeTixMessage();
                mex.setLivello(66);
                mex.setMessage(lm.getString("WEB.0110", "Uno o piu' campi contengono degli errori."));
                inputPanelDAO.sendMessage(comp, mex);
            }
        }
    }

    /**
     * True when either position yields at least one button. An empty or BL position uses the
     * bottom-left list, which includes the Confirm and Reset buttons when the panel enables them.
     */
    public boolean hastButtonsFromPosition(InputPanel inp, String posLeft, String posRight) {
        List l = getButtonsFromPosition(inp, posLeft);
        boolean left = l != null && !l.isEmpty();
        l = getButtonsFromPosition(inp, posRight);
        boolean right = l != null && !l.isEmpty();
        return left || right;
    }

    /**
     * Returns null when the panel or its form is missing, or when the form has no command list. An
     * empty or BL position is delegated to getBottomLeftCommands. Any other position matches
     * exactly and excludes layout-remapped buttons, without the renderable check used elsewhere.
     */
    public List<InputButton> getButtonsFromPosition(InputPanel inp, String pos) {

        if (inp == null || inp.getTelbetixForm() == null) {
            return null;
        }
        // Caso particolare BL e vuoto
        if (pos.equals("") || pos.equals("BL")) {
            return getBottomLeftCommands(inp);
        }
        // recupero la lista dei commands
        final List<InputButton> commands = inp.getTelbetixForm().getCommands();
        if (commands == null) {
            return null;
        }
        // recupero la lista dei comandi rappresentati in layout
        List<String> listOfLayoutRemappedButtons = inp.getListOfLayoutRemappedButtons();

        // Filtro i bottoni per tipo e non rappresentati nel layout
        return commands.stream()
                .filter((InputButton btn) -> pos.equals(btn.getPosition())
                        && !listOfLayoutRemappedButtons.contains(btn.getTelbetixObject().getCodice()))
                .collect(Collectors.toList());
    }

    public void onKeyUp() {
        // Handles a function key from the client. The panel is found by its key, and the command
        // whose code is the fkey with an asterisk in front is chosen; fkey F6 selects the command
        // with code *F6. When no command matches, nothing happens; otherwise the focus is recorded
        // and the command is submitted.
        Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap();
        String key = parameters.get("key");
        String fkey = parameters.get("fkey");
        InputPanel comp = (InputPanel) getComponentManager().getIdentifiableComponentByKey(key);
        if (comp != null && comp.getTelbetixForm().getCommands() != null && fkey != null) {
            final InputButton command = comp.getTelbetixForm().getCommands()
                    .stream()
                    .filter(cmd -> cmd.getTelbetixObject().getCodice().equals("*" + fkey))
                    .findAny()
                    .orElse(null);

            if (command == null) {
                return;
            }
            String focusedElementSecureId = parameters.get("focusedElementSecureId");
            comp.setFocusedField(focusedElementSecureId);
            this.submitCommand(comp, command);
        }
    }

    public boolean showFocus(InputPanel inp, boolean isTablet) {
        // Autofocus applies only to non-tablet panels with autofocus enabled. It is suppressed
        // when a focused field is already recorded, or when a visible field is in error, since the
        // submit reply already moves focus to that field.
        if (inp != null && inp.getTelbetixForm() != null && !isTablet && inp.isAutoFocus()) {
            String focusedField = inp.getFocusedField();
            if (focusedField != null && !focusedField.equals("")) {
                return false;
            }
            return !inp
                    .getTelbetixForm()
                    .getVisibleInputFields()
                    .stream()
                    .filter(f -> f.isInError())
                    .findFirst()
                    .isPresent();
        }
        return false;
    }

    public String getWidthFieldStyle(BasicTelbetixUIComponent inp, InputField f) {
        return InpExuUtil.getWidthFieldStyle(inp, f);
    }

    public String getPositionStyle(InputPanel inp, NodeLayout<InputFieldGroup> sez, InputField f) {
        // The public form uses no row or column offset and includes the width.
        return getPositionStyle(inp, sez, f, 0, 0, true);
    }

    private String getPositionStyle(InputPanel inp, NodeLayout<InputFieldGroup> sez, InputField f,
            final int rowOffset, final int colOffset, boolean addWidth) {
        return InpExuUtil.getPositionStyle(inp, sez, f, rowOffset, colOffset, addWidth);
    }

    public String getMessagePositionStyle(InputPanel inp, NodeLayout<InputFieldGroup> sez, InputField f) {
        // A message sits one row below its field with no width. When no positioning style results,
        // a small top margin is used instead.
        String style = this.getPositionStyle(inp, sez, f, 1, 0, false);
        if (style == null || style.trim().equals("")) {
            style = "margin-top: 3px;";
        }
        return style;
    }

    public String getFieldClass(InputPanel inp, InputField f) {
        // Starts from the page class and appends disabled, inError and the field's own class, each
        // after a space. With absolute positioning, any message on the field also counts as an
        // error. Example: a disabled field with class x gives the page class followed by disabled
        // x.
        String cssClasses = getPage(inp, f);

        if (f != null) {
            if (f.isDisabled()) {
                cssClasses += " disabled";
            }
            if (f.isInError() || (this.isContentPositioningAbsolute(inp) && f.getMessage() != null)) {
                // classi per le diverse tipologie di errore
                cssClasses += " inError";
            }
            if (f.getFieldClass() != null) {
                cssClasses += " " + f.getFieldClass();
            }

        }
        return cssClasses;
    }

    public void onFieldEventTrigger(@Observes FieldEventTrigger event) {
        // Only events whose component is an InputPanel are routed to the change handler.
        if (event.getComp() != null && event.getComp() instanceof InputPanel) {
            this.fieldEvent((InputPanel) event.getComp(), event.getField());
        }
    }

    public void onImageButtonSelect(TelbetixObject image, InputField field, InputPanel inp) {
        // The field's value is updated from the chosen image before the change handler runs.
        FieldHelper.updateImageButtonValue(image, field);
        this.fieldEvent(inp, field);
    }

    public String getFieldMessageTooltipClass(TelbeTixMessage msg) {
        if (msg == null) {
            return null;
        }
        return "inpTooltipError";
    }

    public String getFieldMessageClass(TelbeTixMessage msg) {
        if (msg == null) {
            return null;
        }
        // Warnings and info messages get their own classes; every other message is treated as an
        // error.
        if (msg.isWarn()) {
            return "warning";
        } else if (msg.isInfo()) {
            return "info";
        } else {

            return "error";
        }
    }

    public void forceViewUpdate(InputPanel inp) {
        // The force flag is reset before firing so the next render does not force another update.
        inp.setForceViewUpdate(false);
        viewUpdateEvent.fire(inp);
    }

    public boolean isComponentInTab(TelbetixUIComponent comp) {
        // Counts a component as in a tab when its section holds more than one component. Otherwise
        // it checks the parents recursively and returns false at the top or when a section is
        // missing. Example: a panel alone in its section is judged by its parent's section.
        if (comp == null || comp.getSection() == null) {
            return false;
        }
        if (comp.getSection().getComponents().size() > 1) {
            return true;
        }
        TelbetixUIComponent parent = comp.getParent();
        if (parent == null) {
            return false;
        }
        return isComponentInTab(parent);
    }

    public void onKetchupBtnClickedDoNothing() {

    }

    /**
     * Gestisce il click su di un bottone dell'InputPanel
     */
    public void onKetchupBtnClicked() {

        // recupero i parametri necessari per identificare il bottone premuto
        Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap();

        // The client sends key, index, subIndex and position. Without a key or an index nothing is
        // done.
        String key = parameters.get("key");
        String index = parameters.get("index");

        if (key == null || index == null) {
            return;
        }
        String position = parameters.get("position");

        InputPanel comp = (InputPanel) getComponentManager().getIdentifiableComponentByKey(key);

        KetchupUtils.addKupEventLog(comp, parameters);

        // The buttons are rebuilt with the same position lookup used to render them, so the index
        // refers to the same order the client saw.
        final List<InputButton> buttons = this.getButtonsFromPosition(comp, position);

        if (buttons == null || buttons.isEmpty()) {
            return;
        }

        // finalmente ho un button con index e subIndex
        String subIndex = parameters.get("subIndex");

        // index selects the button and a subIndex of zero or more selects one of its children.
        // Example: index 2 with subIndex -1 picks the third button itself.
        int i = Integer.valueOf(index);
        int subi = Integer.valueOf(subIndex);

        InputButton btn = buttons.get(i);
        if (subi > -1) {
            btn = btn.getChildren().get(subi);
        }
        String focusedElementSecureId = parameters.get("focusedElementSecureId");
        comp.setFocusedField(focusedElementSecureId);
        // The two synthetic bottom-left buttons are handled here, as a submit and a reset; every
        // other code goes through submitCommand.
        switch (btn.getTelbetixObject().getCodice()) {

            case "confirmButton":
                this.submit(comp);
                break;

            case "resetButton":
                this.resetFields(comp);
                break;

            default:
                this.submitCommand(comp, btn);
        }

    }

    /**
     * Indica se il posizionamento del contenuto del componente è assoluto
     * @param comp
     * @return true se il posizionamento è assoluto
     */
    public boolean isContentPositioningAbsolute(BasicTelbetixUIComponent comp) {
        return InpExuUtil.isContentPositioningAbsolute(comp);
    }

    public String getContainerId(BasicTelbetixUIComponent comp) {
        // Absolutely positioned content gets a fixed container id, so styles for that layout can
        // target it; otherwise no id is given.
        if (this.isContentPositioningAbsolute(comp)) {
            return "inp-form-absolute-pos";
        }
        return "";
    }

    public void onTabChange(final TabChangeEvent event) {
        // A tab change only logs the title of the newly active tab.
        InputPanelController.LOGGER.info("Active tab is {}", event.getTab().getTitle());
    }
}
