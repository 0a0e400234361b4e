/*
 * Member-field converter: candidates are the members listed for both the library and the file read
 * from the session.
 */
package com.telbetix.comp.edt;

import java.util.List;

import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("edtMemberAutocompleteConverter")
public class EDTMemberAutocompleteConverter extends EDTAutocompleteConverter implements Converter {
    
    @Override
    public List<EDTMemberAutocomplete> getServiceElements(String library, String file) {
        return this.getAutocompleteService().getMembers(library, file);
    }
}
