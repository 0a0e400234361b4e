package com.telbetix.ketchup.dto.tooltip;

import com.telbetix.ketchup.dto.comp.tree.KetchupObjDTO;
import com.telbetix.ketchup.dto.comp.tree.KetchupTreeNodeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The tooltip of an object in JSON: the object, its image, title and two lines of information,
 * the actions offered, the application context, the layout and whether the object can be opened.
 */
public class KetchupTooltipDTO {

	private KetchupObjDTO obj;

	private String image;

	private String title;

	private String info1;

	private String info2;

	private String conap;

	/**
	 * KetchupTooltipConverter.convert leaves the layout null.
	 */
	private String layout;

	/**
	 * False until set. KetchupTooltipCompleteDTO.create sets it to match its own flag.
	 */
	private boolean objectNavigation;

	/**
	 * Created here and never replaced; callers add actions through getActions, in the order the
	 * JSON lists them.
	 */
	private final List<KetchupTreeNodeDTO> actions = new ArrayList<>();

	public KetchupObjDTO getObj() {
		return obj;
	}

	public void setObj(KetchupObjDTO obj) {
		this.obj = obj;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo1() {
		return info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getInfo2() {
		return info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	public String getConap() {
		return conap;
	}

	public void setConap(String conap) {
		this.conap = conap;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public boolean isObjectNavigation() {
		return objectNavigation;
	}

	public void setObjectNavigation(boolean objectNavigation) {
		this.objectNavigation = objectNavigation;
	}

	public List<KetchupTreeNodeDTO> getActions() {
		return actions;
	}
}
