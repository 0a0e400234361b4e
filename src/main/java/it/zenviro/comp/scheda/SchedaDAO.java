/*
 * Loads a screen in one pass: it evaluates the screen's FUN, reads the answer's XML into sections
 * and components, shows the answer's messages and runs its assignments, then loads only the active
 * component of each section with the DAO of that component's type. When the XML can't be had or
 * read, it shows the error alone and marks the screen loaded, with no components loaded.
 */
package it.zenviro.comp.scheda;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.XmlElements;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.enterprise.context.Dependent;

/**
 * Loads a screen: its FUN's answer gives its sections and components, and the component each
 * section shows is loaded through the DAO of its kind.
 */
@Dependent
public class SchedaDAO extends AbstractComponentDAO<Scheda> {

	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Scheda load(Scheda scheda, Webup webup) {
		// Set before reading, so each component that readSection makes takes this page from the
		// screen.
		scheda.setWebup(webup);
		String fun = scheda.evaluateExpression(scheda.getFun());
		try {
			String xml = getGateway().getXML(fun);
			scheda.readScheda(XmlElements.parse(xml));
			scheda.setDebugInfo(xml);
		} catch (IOException | NoSuchAlgorithmException | IllegalArgumentException e) {
			TelbeTixMessage error = new TelbeTixMessage();
			error.setMessage(e.getMessage());
			error.setGravity(TelbeTixMessage.Gravity.ERROR);
			showMessages(scheda, Collections.singletonList(error));
			scheda.setLoaded(true);
			return scheda;
		}
		showMessages(scheda, scheda.getMessages());
		scheda.executeAssignments(scheda.getAnswerVariables());
		for (Section section : scheda.getAllSections()) {
			section.getComponents().forEach(c -> c.setWebup(webup));
			// The active component, or the first when none is active; the section's other
			// components stay unloaded.
			TelbetixUIComponent shown = section.getActiveComponent();
			if (shown != null) {
				// A fresh DAO is got for each component, chosen by the component's type.
				ComponentDAO dao = CDIServiceLocator.createInstance(shown.getComponentType().getTypeLiteral().getType());
				dao.load(shown, webup);
			}
		}
		scheda.setLoaded(true);
		return scheda;
	}
}
