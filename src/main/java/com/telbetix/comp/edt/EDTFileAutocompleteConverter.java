/*
 * File-field converter: candidates are the files of the library read from the session, and the
 * file argument is not used.
 */
package com.telbetix.comp.edt;

import java.util.List;

import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("edtFileAutocompleteConverter")
public class EDTFileAutocompleteConverter extends EDTAutocompleteConverter implements Converter {
    
    @Override
    public List<EDTMemberAutocomplete> getServiceElements(String library, String file) {
        return this.getAutocompleteService().getFiles(library);
    }
}
