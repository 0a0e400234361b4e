package it.zenviro.loocup.connector.reader;

import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.XmlElements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The setup of a component: named entries of attributes, by setup key.
 */
public class Setup implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The name of the entry given by the component's own definition. */
	public static final String DEFAULT_NAME = "*DEFAULT";

	/**
	 * Keys keep the order in which they were first used.
	 */
	private final Map<SetupKey, List<SetupEntry>> entries = new LinkedHashMap<>();

	private String context;

	/**
	 * The Setup elements of a component element, under that key: each an entry named by its Name
	 * attribute (the default one without it), its other attributes the entry's.
	 */
	public static Setup fromXml(Element component, SetupKey key) {
		Setup setup = new Setup();
		for (Element e : XmlElements.children(component, "Setup")) {
			// Setup elements with the same Name, or with none, merge into one entry. A later
			// attribute overwrites an earlier one of the same name.
			String name = e.hasAttribute("Name") ? e.getAttribute("Name") : DEFAULT_NAME;
			Map<String, String> attributes = setup.getAttributes(key, name);
			NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				// Name only identifies the entry and is not stored as an attribute.
				if (!"Name".equals(a.getName())) {
					attributes.put(a.getName(), a.getValue());
				}
			}
		}
		return setup;
	}

	/** The entry of that name in the list; null when absent. */
	public static SetupEntry getSetupEntryByName(List<SetupEntry> list, String name) {
		// Entries with a null name never match. A null name throws NullPointerException once the
		// list has entries.
		return list == null ? null : list.stream().filter(e -> name.equals(e.getName())).findFirst().orElse(null);
	}

	/** The first entry that is not the default one; null when none. */
	public static SetupEntry getFirstNotDefault(List<SetupEntry> list) {
		return list == null ? null : list.stream().filter(e -> !DEFAULT_NAME.equals(e.getName())).findFirst().orElse(null);
	}

	public Map<SetupKey, List<SetupEntry>> getAllSetupEntries() {
		return entries;
	}

	/** The entries of that key; an empty list is kept for a key without them. */
	public List<SetupEntry> getAllSetupEntries(SetupKey key) {
		// Reading creates: asking for a key adds it with an empty list, and getSetupKeys then
		// includes that key.
		return entries.computeIfAbsent(key, k -> new ArrayList<>());
	}

	public void setAllSetupEntries(SetupKey key, List<SetupEntry> list) {
		entries.put(key, list);
	}

	public Collection<SetupKey> getSetupKeys() {
		return entries.keySet();
	}

	/** Replaces the attributes of the key's default entry. */
	public void setAttributes(SetupKey key, Map<String, String> attributes) {
		// The default entry is created if missing, and it keeps its place in the list.
		Map<String, String> defaults = getAttributes(key, DEFAULT_NAME);
		// Cleared in place, so a map obtained earlier from getAttributes sees the new values. The
		// argument must not be that same map, because clear would empty it before the copy.
		defaults.clear();
		defaults.putAll(attributes);
	}

	/** The attributes of the entry of that name, the entry made when missing. */
	public Map<String, String> getAttributes(SetupKey key, String name) {
		List<SetupEntry> list = getAllSetupEntries(key);
		SetupEntry entry = getSetupEntryByName(list, name);
		if (entry == null) {
			entry = new SetupEntry(name);
			// New entries go at the end, so the default need not come first; getFirstNotDefault
			// skips it by name.
			list.add(entry);
		}
		return entry.getAttributes();
	}

	public void removeSetupEntry(SetupKey key, SetupEntry entry) {
		getAllSetupEntries(key).remove(entry);
	}

	/** The context the setups are saved under on the provider. */
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}
