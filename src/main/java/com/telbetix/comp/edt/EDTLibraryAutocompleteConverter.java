/*
 * Library-field converter: candidates are all libraries the service returns, whatever library and
 * file are in the session.
 */
package com.telbetix.comp.edt;

import java.util.List;

import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("edtLibraryAutocompleteConverter")
public class EDTLibraryAutocompleteConverter extends EDTAutocompleteConverter implements Converter {
    
    @Override
    public List<EDTMemberAutocomplete> getServiceElements(String library, String file) {
        return this.getAutocompleteService().getLibraries();
    }
}
