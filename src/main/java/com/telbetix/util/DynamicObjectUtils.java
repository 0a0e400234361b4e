package com.telbetix.util;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunBuilder;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The dynamic objects an object field may hold instead of an object (codes such as $CURRENT), given
 * by the provider for the field's class and its Transform attribute.
 */
public final class DynamicObjectUtils {

	/** The dynamic objects of a class ({0}, {1}) and transform ({2}): the nodes of its tree. */
	static final String DYN_OBJECTS_FUN = "F(TRE;DYN_OBJECTS;) 1({0};{1};) P(Transform({2}))";

	private DynamicObjectUtils() {
	}

	/** The field's dynamic objects; null for a field without class. */
	public static List<TelbetixObject> getDinamicObjects(TelbetixServiceGateway gateway, FunBuilder funBuilder, InputField f) {
		TelbetixObject so = f.getTelbetixObject();
		// Null, not an empty list, for a field without class; getDynamicObject accepts that null.
		if (so.getTipo().isEmpty()) {
			return null;
		}
		String transform = f.getExtAttributeByName("Transform");
		// A missing Transform goes in as "": class "X", parameter "Y" give "F(TRE;DYN_OBJECTS;)
		// 1(X;Y;) P(Transform())".
		String fun = MessageFormat.format(DYN_OBJECTS_FUN, so.getTipo(), so.getParametro(), transform == null ? "" : transform);
		TelbetixTreeNode root = gateway.get(TelbetixTreeNode.class, funBuilder.buildStrFun(fun));
		return root.getChildren().stream().map(TelbetixTreeNode::getUserObject).collect(Collectors.toList());
	}

	/** The object of the list with the object's code; null when none (or no list). */
	public static TelbetixObject getDynamicObject(TelbetixObject so, List<TelbetixObject> objects) {
		if (objects == null || so == null) {
			return null;
		}
		// Matches on the code alone, not on class or parameter; the first of equal codes wins.
		return objects.stream().filter(o -> o.getCodice().equals(so.getCodice())).findFirst().orElse(null);
	}

	/** Whether the field may switch to a dynamic object: its ObjDyn says Yes. */
	public static boolean isAllowSwitchByExt(BasicTelbetixUIComponent comp, InputField f) {
		// The component plays no part; a missing ObjDyn means false, case is ignored.
		return "yes".equalsIgnoreCase(f.getExtAttributeByName("ObjDyn"));
	}
}
