/*
 * Holds a feedback answer: its messages, its variables and the Exec names of its Action children,
 * all filled by fromXml from the answer's root element. The FUN it answers, the request and the
 * raw XML are not read there; they are set afterwards through setters.
 */
package it.zenviro.transformer.fbk;

import com.telbetix.service.GatewayFunRequest;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.XmlElements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A feedback answer: messages.
 */
public class FBKData implements TelbetixDataStructure {

	private static final long serialVersionUID = 1L;

	private List<TelbeTixMessage> messages = new ArrayList<>();

	/**
	 * Final and handed out directly by getActions, so callers read or add actions on this same
	 * list. fromXml fills it in document order.
	 */
	private final List<String> actions = new ArrayList<>();

	private TelbetixVariables variables = new TelbetixVariables();

	private FUN fun;

	private GatewayFunRequest gatewayFunRequest;

	private String debugInfo;

	public static FBKData fromXml(Element root) {
		FBKData data = new FBKData();
		data.setMessages(TelbeTixMessage.listFromXml(root));
		data.variables = TelbetixVariables.fromXml(root);
		for (Element e : XmlElements.children(root, "Action")) {
			// An Action element without Exec adds an empty string, since DOM getAttribute returns
			// one for a missing attribute.
			data.actions.add(e.getAttribute("Exec"));
		}
		return data;
	}

	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}

	/** The FUNs to run after the feedback shows. */
	public List<String> getActions() {
		return actions;
	}

	public TelbetixVariables getVariables() {
		return variables;
	}

	/** The FUN the feedback answers. */
	public FUN getFun() {
		return fun;
	}

	public void setFun(FUN fun) {
		this.fun = fun;
	}

	@Override
	public GatewayFunRequest getGatewayFunRequest() {
		return gatewayFunRequest;
	}

	@Override
	public void setGatewayFunRequest(GatewayFunRequest gatewayFunRequest) {
		this.gatewayFunRequest = gatewayFunRequest;
	}

	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	@Override
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}
}
