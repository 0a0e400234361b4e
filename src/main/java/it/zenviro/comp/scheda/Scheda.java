package it.zenviro.comp.scheda;

import com.telbetix.fun.FunBuilder;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.StylesContainer;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.layout.NodeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A screen: its sections of components laid out as its FUN's answer says, its styles and titles.
 */
public class Scheda extends BasicTelbetixUIComponent implements StylesContainer {

	private static final long serialVersionUID = 1L;

	/** The keys given to the screens, sections and components whose definition names none. */
	private static final AtomicLong KEYS = new AtomicLong();

	private final List<Section> sections = new ArrayList<>();

	private NodeLayout<Section> layout = new NodeLayout<>(null);

	private final Map<String, Map<String, String>> styles = new LinkedHashMap<>();

	private final Map<String, Object> laySetup = new LinkedHashMap<>();

	private final List<TelbeTixMessage> messages = new ArrayList<>();

	private TelbetixVariables answerVariables = new TelbetixVariables();

	private int currentComponentIndex;

	public Scheda(String key) {
		// A null key gets a generated one, such as "EXD_4".
		super(key == null ? newKey("EXD") : key);
	}

	/** A key not given to anything else. */
	public static String newKey(String prefix) {
		return prefix + "_" + KEYS.incrementAndGet();
	}

	/**
	 * Reads a Scheda element (see stubs/provider/README.md): its attributes, styles, layout
	 * setup, sections and their components, variables and messages. The components are made but
	 * not loaded.
	 */
	public void readScheda(Element root) {
		// Reset so that reading again replaces the content. Attributes and laySetup are not
		// cleared, so entries missing from the new answer remain.
		sections.clear();
		layout = new NodeLayout<>(null);
		styles.clear();
		messages.clear();
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			// An attribute of the answer overwrites one of the same name.
			getAttributes().put(a.getName(), a.getValue());
		}
		for (Element stylesElement : XmlElements.children(root, "Styles")) {
			for (Element style : XmlElements.children(stylesElement, "Style")) {
				Map<String, String> properties = new LinkedHashMap<>();
				NamedNodeMap styleAttrs = style.getAttributes();
				for (int i = 0; i < styleAttrs.getLength(); i++) {
					Attr a = (Attr) styleAttrs.item(i);
					// Name is the key of the map, not a property. A later style with the same Name
					// replaces an earlier one.
					if (!"Name".equals(a.getName())) {
						properties.put(a.getName(), a.getValue());
					}
				}
				styles.put(style.getAttribute("Name"), properties);
			}
		}
		for (Element lay : XmlElements.children(root, "Lay")) {
			NamedNodeMap layAttrs = lay.getAttributes();
			for (int i = 0; i < layAttrs.getLength(); i++) {
				// Several Lay elements merge into one map, and a later attribute of the same name
				// wins.
				laySetup.put(layAttrs.item(i).getNodeName(), layAttrs.item(i).getNodeValue());
			}
		}
		for (Element e : XmlElements.children(root, "Section")) {
			Section section = readSection(e, layout);
			sections.add(section);
		}
		// Replaced rather than merged with the previous answer's variables.
		answerVariables = TelbetixVariables.fromXml(root);
		messages.addAll(TelbeTixMessage.listFromXml(root));
	}

	private Section readSection(Element e, NodeLayout<Section> parentNode) {
		Section section = new Section(e.hasAttribute("Key") ? e.getAttribute("Key") : newKey("SEC"), this);
		if (!e.getAttribute("Type").isEmpty()) {
			// valueOf throws IllegalArgumentException on an unknown Type; SchedaDAO catches it and
			// shows the message.
			section.setType(Section.SectionType.valueOf(e.getAttribute("Type")));
		}
		NodeLayout<Section> node = NodeLayout.fromXml(e, section);
		// Added before the children are read, so nested sections hang under this node.
		parentNode.add(node);
		for (Element c : XmlElements.children(e, "Component")) {
			// A missing Type reads as "" and throws IllegalArgumentException, as an unknown one
			// does.
			ComponentType type = ComponentType.valueOf(c.getAttribute("Type"));
			BasicTelbetixUIComponent component = type.newComponent(c.hasAttribute("Key") ? c.getAttribute("Key") : newKey(type.name()));
			component.readXml(c);
			// A missing Fun attribute reads as the empty string.
			component.setFun(c.getAttribute("Fun"));
			// The parent is the screen, even for components of nested sections.
			component.setParent(this);
			component.setSection(section);
			// Takes the screen's webup at read time; SchedaDAO sets it again on every component
			// after reading.
			component.setWebup(getWebup());
			section.getComponents().add(component);
		}
		for (Element child : XmlElements.children(e, "Section")) {
			// Nested sections are not added to sections; they are reachable only through the
			// layout and getAllSections.
			readSection(child, node);
		}
		return section;
	}

	/** The top sections, in order. */
	public List<Section> getSections() {
		return sections;
	}

	/** The layout of the sections: a root node whose children are the top sections. */
	public NodeLayout<Section> getLayout() {
		return layout;
	}

	/** Every section, at any depth. */
	public List<Section> getAllSections() {
		List<Section> all = new ArrayList<>();
		// Depth first, parents before children. The root node has no content and is skipped.
		collect(layout, all);
		return all;
	}

	private static void collect(NodeLayout<Section> node, List<Section> all) {
		if (node.getContent() != null) {
			all.add(node.getContent());
		}
		node.getChildren().forEach(c -> collect(c, all));
	}

	@Override
	public Stream<TelbetixUIComponent> descendantsStream() {
		// Includes each component's own descendants, not only the components of the sections.
		return getAllSections().stream().flatMap(s -> s.getComponents().stream())
				.flatMap(c -> Stream.concat(Stream.of(c), c.descendantsStream()));
	}

	@Override
	public Map<String, Map<String, String>> getStyles() {
		return styles;
	}

	/** The screen's layout setup (menu FUN, width, height), by attribute name. */
	public Map<String, Object> getLaySetup() {
		return laySetup;
	}

	/** The messages of the screen's answer. */
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	/** The assignments of the screen's answer. */
	public TelbetixVariables getAnswerVariables() {
		return answerVariables;
	}

	@Override
	public String getClassId() {
		// The key serves as the id, so two screens never share styles by id.
		return getKey();
	}

	@Override
	public List<StylesContainer> getStylesContainerAncestors() {
		return getAncestors().stream().filter(StylesContainer.class::isInstance).map(StylesContainer.class::cast)
				.collect(Collectors.toList());
	}

	public String getTitle1() {
		return attr("Title1");
	}

	public String getTitle2() {
		return attr("Title2");
	}

	@Override
	public String getTitle() {
		return getTitle1();
	}

	/** "yes" when the screen starts a new page when printed. */
	public String getPageBreak() {
		return getAttributeValue("PageBreak");
	}

	/** Whether the children are loaded again each time the screen shows. */
	public boolean isReloadChildren() {
		return flag("ReloadChildren");
	}

	/** Whether the screen asks for the old look; null when it doesn't say. */
	public Boolean getLoocupCompatibility() {
		String value = getAttributeValue("LoocupCompatibility");
		// "yes" in any case gives true; any other non-empty value gives false.
		return value == null || value.isEmpty() ? null : "yes".equalsIgnoreCase(value);
	}

	/** The index of the component shown by sections that rotate their components. */
	public int getCurrentComponentIndex() {
		return currentComponentIndex;
	}

	public void setCurrentComponentIndex(int currentComponentIndex) {
		this.currentComponentIndex = currentComponentIndex;
	}

	/** The FUN of a text, with the screen's variables put in. */
	public FUN buildStrFun(FunBuilder funBuilder, String fun) {
		return funBuilder.buildStrFun(evaluateExpression(fun));
	}

	@Override
	public void clear() {
		super.clear();
		// Clears the screen first, then every component of every section and their descendants.
		descendantsStream().forEach(TelbetixUIComponent::clear);
	}
}
