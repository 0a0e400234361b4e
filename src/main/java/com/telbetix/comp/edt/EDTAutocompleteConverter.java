/*
 * Shared JSF conversion for the library, file and member autocomplete fields of the editor.
 * getAsObject looks up the service through CDI on each call, reads the library and file last
 * chosen from the session, and asks the subclass for candidates, matching the typed text by name.
 * When nothing matches, the text itself becomes the selection and, for components whose id marks
 * them as library or file fields, is stored in the session so later lookups use it.
 */
package com.telbetix.comp.edt;

import java.util.List;

import javax.enterprise.inject.spi.CDI;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

public abstract class EDTAutocompleteConverter {
    
    private EDTAutocompleteService autocompleteService;
    
    public EDTAutocompleteService getAutocompleteService() {
        return autocompleteService;
    }

    public void setAutocompleteService(EDTAutocompleteService autocompleteService) {
        this.autocompleteService = autocompleteService;
    }

    @SuppressWarnings("unchecked")
    public Object getAsObject(FacesContext fc, UIComponent uic, String value) {
        if (value != null && value.trim().length() > 0) {
            try {
                // The service is stored in the field so that subclasses reach it through
                // getAutocompleteService during getServiceElements.
                this.setAutocompleteService(CDI.current().select(EDTAutocompleteService.class).get());
                String library = (String) FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("library");
                String file = (String) FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("file");
                List<EDTMemberAutocomplete> allThemes = getServiceElements(library, file);
                EDTMemberAutocomplete selection = allThemes.stream().filter(x -> x.getName().equals(value)).findFirst().orElse(null);
                if(null == selection) {
                	// E.g. a component id "x_library" with text "LIB1" stores LIB1, so the file
                	// converter lists the files of LIB1 on its next call.
                	if(uic.getId().contains("_library"))  FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put("library", value);
                	if(uic.getId().contains("_file"))  FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put("file", value);
                	selection = new EDTMemberAutocomplete();
                	selection.setName(value);
                }
                return selection;
            } catch (NumberFormatException e) {
                throw new ConverterException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "Conversion Error", "Not a valid theme."));
            }
        }
        else {
            return null;
        }
    }

    public String getAsString(FacesContext fc, UIComponent uic, Object object) {
        if (object != null) {
            // Converts back with toString, which has to give the same text that getAsObject
            // compares against getName for a selection to round-trip.
            return String.valueOf(((EDTMemberAutocomplete) object).toString());
        }
        else {
            return null;
        }
    }
    
    public abstract List<EDTMemberAutocomplete> getServiceElements(String library, String file);
    
}
