package com.telbetix.comp.edt;

import com.telbetix.comp.api.TelbetixServiceGateway;

import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * The libraries, the files of a library and the members of a file that the editor offers, the
 * codes of the nodes answering F(TRE;*EDTLET;LIB|FIL|MBR) P(LIB(library) FIL(file)).
 */
@Named("edtAutocompleteService")
@RequestScoped
public class EDTAutocompleteService {

	@Inject
	private TelbetixServiceGateway gateway;

	public List<EDTMemberAutocomplete> getLibraries() {
		return names("LIB", null, null);
	}

	public List<EDTMemberAutocomplete> getFiles(String library) {
		return names("FIL", library, null);
	}

	public List<EDTMemberAutocomplete> getMembers(String library, String file) {
		return names("MBR", library, file);
	}

	/** The libraries whose name starts with what is typed (any case). */
	public List<EDTMemberAutocomplete> completeLibraries(String query) {
		return startingWith(getLibraries(), query);
	}

	/** The files of the session's library, as the converters read it, whose name starts with what is typed. */
	public List<EDTMemberAutocomplete> completeFiles(String query) {
		// With no library in the session, the files are asked for with an empty LIB().
		return startingWith(getFiles(fromSession("library")), query);
	}

	/** The members of the session's library and file whose name starts with what is typed. */
	public List<EDTMemberAutocomplete> completeMembers(String query) {
		return startingWith(getMembers(fromSession("library"), fromSession("file")), query);
	}

	private static String fromSession(String key) {
		return (String) FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get(key);
	}

	private static List<EDTMemberAutocomplete> startingWith(List<EDTMemberAutocomplete> items, String query) {
		// A null or blank query matches every name; case and the query's surrounding spaces are
		// ignored.
		String typed = query == null ? "" : query.trim().toUpperCase();
		// Items with a null name are never offered.
		return items.stream().filter(i -> i.getName() != null && i.getName().toUpperCase().startsWith(typed)).collect(Collectors.toList());
	}

	private List<EDTMemberAutocomplete> names(String method, String library, String file) {
		// Null library or file become empty parentheses: getFiles("L1") asks F(TRE;*EDTLET;FIL)
		// P(LIB(L1) FIL()).
		String fun = "F(TRE;*EDTLET;" + method + ") P(LIB(" + (library == null ? "" : library) + ") FIL(" + (file == null ? "" : file) + "))";
		// Only the code of each child node is kept, in the order the provider gives.
		return gateway.get(TelbetixTreeNode.class, fun).getChildren().stream().map(n -> {
			EDTMemberAutocomplete item = new EDTMemberAutocomplete();
			item.setName(n.getCodice());
			return item;
		}).collect(Collectors.toList());
	}
}
