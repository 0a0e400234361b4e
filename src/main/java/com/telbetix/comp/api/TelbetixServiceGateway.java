package com.telbetix.comp.api;

import com.telbetix.connection.loocupserver.FunRequest;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.service.Function;
import com.telbetix.service.GatewayFunRequest;
import com.telbetix.service.Service;
import com.telbetix.service.cache.CacheElement;
import com.telbetix.service.cache.FunCache;
import com.telbetix.service.cache.FunNoCache;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.user.SessionManager;
import com.telbetix.webui.notifications.FunCalledStats;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.htm.TelbetixHtm;
import it.zenviro.transformer.htm.TelbetixHtmImpl;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Runs FUNs and gives their answers as tables, trees, messages or texts. A FUN whose service is
 * one of the application's own {@link Service} classes is answered by that class; every other FUN
 * goes to the session's provider server. While the session's cache is on, the answers are kept by
 * FUN text.
 */
@SessionScoped
public class TelbetixServiceGateway implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixServiceGateway.class);

	/** The application's services by name, found once. */
	private static final Map<String, Bean<?>> SERVICES = new ConcurrentHashMap<>();

	@Inject
	private SessionManager sessionManager;

	@Inject
	private FunCache funCache;

	@Inject
	private FunNoCache funNoCache;

	@Inject
	private FunCalledStats funCalledStats;

	@Inject
	private BeanManager beanManager;

	public <T> T get(Class<T> type, String fun) {
		return get(type, new FUNParser().parse(fun));
	}

	public <T> T get(Class<T> type, FUN fun) {
		return get(type, fun, false);
	}

	/**
	 * The answer of the FUN as that type. Never null: a failure gives an empty answer (with its
	 * error message where the type holds messages).
	 *
	 * @param noCache true: asks the provider even while the cache is on
	 */
	public <T> T get(Class<T> type, FUN fun, boolean noCache) {
		// The FUN's text is the cache key.
		String text = fun.toString();
		// The application's own services come first, and are never cached or passed to funNoCache.
		Bean<?> service = findService(fun.getFunzione());
		if (service != null) {
			return internal(type, fun, service);
		}
		// The cache is used only when the caller allows it and the session forces it.
		boolean caching = !noCache && sessionManager.isForceCacheFun();
		if (caching) {
			CacheElement cached = funCache.get(text, true);
			// A kept answer of another type counts as a miss and is asked of the provider again.
			if (cached != null && type.isInstance(cached.getData())) {
				return type.cast(cached.getData());
			}
			funCache.incrementMissCount();
		}
		T answer = fromProvider(type, text, caching);
		// Answers outside the cache go to funNoCache, failures included.
		if (!caching) {
			funNoCache.sent(text, answer);
		}
		return answer;
	}

	/** Loads the children of a node that has a FUN for them and has not loaded them yet. */
	public void complete(TelbetixTreeNode node) {
		// A node without a FUN, or already loaded, is left as it is. A failed load still marks the
		// node loaded, with no children, so it is not asked again.
		if (node.isChildrenRetrieved() || node.getFun() == null) {
			return;
		}
		TelbetixTreeNode loaded = get(TelbetixTreeNode.class, node.getFun());
		// Walks a copy, so the loop holds even if add moves the child out of loaded.
		for (TelbetixTreeNode child : new ArrayList<>(loaded.getChildren())) {
			node.add(child);
		}
		node.setChildrenRetrieved(true);
	}

	/** A file kept by the provider server. */
	public InputStream getStream(String name) throws IOException, NoSuchAlgorithmException {
		ProviderResponse response = TelbetixProviderCall.file(session(), name);
		// Anything but OK becomes an IOException with the provider's error text.
		if (response.getType() != ProviderResponseType.OK) {
			throw new IOException(TelbetixProviderCall.errorText(response));
		}
		return response.getInputStream();
	}

	/** The XML the provider answers to the FUN, as it is. */
	public String getXML(String fun) throws IOException, NoSuchAlgorithmException {
		GatewayFunRequest request = new GatewayFunRequest(fun);
		// Every call is recorded in the FUN stats with its time, failed or not, before the status
		// is checked.
		ProviderResponse response = TelbetixProviderCall.fun(session(), fun);
		request.end();
		funCalledStats.getListOfFunCalled().add(new FunRequest(fun, response.getElapsedTime()));
		LOGGER.debug("FUN {} answered {} in {} ms", fun, response.getStatus(), response.getElapsedTime());
		if (response.getType() != ProviderResponseType.OK) {
			throw new IOException(TelbetixProviderCall.errorText(response));
		}
		return response.getText();
	}

	public void clearCache() {
		funCache.clear();
	}

	public FunCache getFunCache() {
		return funCache;
	}

	/**
	 * No provider session becomes an IOException, which fromProvider turns into a failed answer.
	 */
	private LoocupSession session() throws IOException {
		LoocupSession session = sessionManager.getLoocupSession();
		if (session == null) {
			throw new IOException("No session open on the provider");
		}
		return session;
	}

	/** The answer of the FUN from the provider; one that could be read is kept in the cache when cache is true. */
	private <T> T fromProvider(Class<T> type, String fun, boolean cache) {
		// The request's time runs until the XML arrives, and parsing is not included.
		GatewayFunRequest request = new GatewayFunRequest(fun);
		String xml;
		try {
			xml = getXML(fun);
		} catch (IOException | NoSuchAlgorithmException e) {
			LOGGER.error("FUN {} failed: {}", fun, e.getMessage());
			// Failures never throw out of here: the caller gets the empty answer with the error,
			// and it is not cached.
			return failure(type, e.getMessage());
		}
		request.end();
		T answer;
		try {
			answer = read(type, XmlElements.parse(xml));
		} catch (RuntimeException e) {
			LOGGER.error("FUN {} gave an answer that can't be read: {}", fun, e.getMessage());
			return failure(type, e.getMessage());
		}
		// Only data structures carry the request and the raw XML.
		if (answer instanceof TelbetixDataStructure) {
			((TelbetixDataStructure) answer).setGatewayFunRequest(request);
			((TelbetixDataStructure) answer).setDebugInfo(xml);
		}
		// Only answers that could be read get here, so failures are never cached.
		if (cache) {
			funCache.put(fun, answer);
		}
		return answer;
	}

	/** The answer of the XML as that type. */
	static <T> T read(Class<T> type, Element root) {
		// isAssignableFrom lets the asked type be a supertype, and the first match in this order
		// wins. Object, for example, gets a table.
		if (type.isAssignableFrom(TelbetixTableImpl.class)) {
			return type.cast(TelbetixTableImpl.fromXml(root));
		} else if (type.isAssignableFrom(TelbetixTreeNode.class)) {
			return type.cast(TelbetixTreeNode.fromXml(root));
		} else if (type.isAssignableFrom(FBKData.class)) {
			return type.cast(FBKData.fromXml(root));
		} else if (type.isAssignableFrom(TelbetixHtmImpl.class)) {
			return type.cast(TelbetixHtmImpl.fromXml(root));
		}
		// This is a RuntimeException, so fromProvider catches it and returns failure.
		throw new IllegalArgumentException("No answer of type " + type.getName());
	}

	/** The empty answer of that type, with the error message where it holds messages. */
	static <T> T failure(Class<T> type, String message) {
		// A mutable list, so the answer's messages can still grow.
		List<TelbeTixMessage> messages = new ArrayList<>(Collections.singletonList(error(message)));
		if (type.isAssignableFrom(TelbetixTableImpl.class)) {
			TelbetixTable table = new TelbetixTableImpl();
			table.setMessages(messages);
			return type.cast(table);
		} else if (type.isAssignableFrom(TelbetixTreeNode.class)) {
			// Trees and HTML hold no messages, so the error text is dropped here.
			return type.cast(new TelbetixTreeNode());
		} else if (type.isAssignableFrom(FBKData.class)) {
			FBKData data = new FBKData();
			data.setMessages(messages);
			return type.cast(data);
		} else if (type.isAssignableFrom(TelbetixHtmImpl.class)) {
			TelbetixHtm htm = new TelbetixHtmImpl();
			return type.cast(htm);
		}
		// Any other type gets null.
		return null;
	}

	private static TelbeTixMessage error(String text) {
		TelbeTixMessage message = new TelbeTixMessage();
		message.setMessage(text);
		message.setGravity(TelbeTixMessage.Gravity.ERROR);
		return message;
	}

	private Bean<?> findService(String name) {
		// Filled at the first lookup with every bean whose class has @Service, by its name. With
		// no services at all, it is scanned again on each call.
		if (SERVICES.isEmpty()) {
			for (Bean<?> bean : beanManager.getBeans(Object.class, Any.Literal.INSTANCE)) {
				Service service = bean.getBeanClass().getAnnotation(Service.class);
				if (service != null) {
					// When two classes share a name, the last one found wins.
					SERVICES.put(service.value(), bean);
				}
			}
		}
		return SERVICES.get(name);
	}

	/**
	 * The answer of one of the application's services: the function of the FUN's method that
	 * returns that type, else the function without method.
	 */
	private <T> T internal(Class<T> type, FUN fun, Bean<?> bean) {
		Method function = null;
		// Only functions returning a type that fits the asked type count. One named as the FUN's
		// method replaces any found before, and an unnamed one is taken only while none was found.
		// getMethods has no fixed order.
		for (Method m : bean.getBeanClass().getMethods()) {
			Function f = m.getAnnotation(Function.class);
			if (f != null && type.isAssignableFrom(m.getReturnType())
					&& (f.value().equals(fun.getMessaggio()) || (f.value().isEmpty() && function == null))) {
				function = m;
			}
		}
		if (function == null) {
			return failure(type, "The service " + fun.getFunzione() + " has no function " + fun.getMessaggio());
		}
		// A contextual reference, so the service's scope and injections apply.
		Object instance = beanManager.getReference(bean, bean.getBeanClass(), beanManager.createCreationalContext(bean));
		try {
			// The function gets the parsed FUN as its only argument.
			return type.cast(function.invoke(instance, fun));
		} catch (InvocationTargetException e) {
			LOGGER.error("FUN " + fun + " failed", e.getCause());
			// A cause without a message gives the text "null".
			return failure(type, String.valueOf(e.getCause().getMessage()));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
