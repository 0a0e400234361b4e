/*
 * Builds the images anew on each call, one per child node of the answer's root, while the user's
 * selection is kept apart in its own list that a new answer does not clear.
 */
package it.zenviro.comp.iml;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A list of images: one a node of its answer; the user may select some.
 */
public class ImageList extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private final List<Image> selectedImages = new ArrayList<>();

	public ImageList(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	public List<Image> getImages() {
		TelbetixTreeNode root = (TelbetixTreeNode) getTelbetixDataStructure();
		// With no answer yet this is an empty list; images equal by node, so those of separate
		// calls still match the selected ones.
		return root == null ? new ArrayList<>() : root.getChildren().stream().map(Image::new).collect(Collectors.toList());
	}

	public List<Image> getSelectedImages() {
		// The list itself, not a copy: callers change the selection on it.
		return selectedImages;
	}
}
