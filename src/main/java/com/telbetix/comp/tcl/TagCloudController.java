/*
 * Turns a TagCloud component's table data into a PrimeFaces tag cloud model and runs the
 * component's click dynamisms when a tag is selected. getTagCloudModel returns the model cached on
 * the component, or builds one with build and stores it there. build makes one item per row, then
 * applies these steps in order: deduplicate, drop by threshold, cap by count, rate, and optionally
 * rescale strength. Only then are the items added to the model. onSelect takes the selected item's
 * source row and passes it as implicit variables to each Click dynamism.
 */
package com.telbetix.comp.tcl;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.util.ratings.WeightedObject;
import com.telbetix.util.ratings.WeightedObjectsClassifier;

import it.zenviro.comp.tcl.TagCloud;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.table.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.Model;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.tagcloud.DefaultTagCloudModel;
import org.primefaces.model.tagcloud.TagCloudModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class TagCloudController extends ComponentController {
	private static final Logger LOGGER = LoggerFactory.getLogger(TagCloudController.class);
	/**
	 * Attribute key under which the view passes the TagCloud component to the select event.
	 */
	private final static String COMP = "comp";

	public TagCloudController() {
	}

	public TagCloudModel getTagCloudModel(TagCloud tagCloud) {
		LOGGER.trace("Get tag cloud model");
		TagCloudModel tagCloudModel = (TagCloudModel) tagCloud.getCache();

		// Nothing in this class clears the cache, so every later call returns the model from the
		// first build, even if that model was empty.
		if (tagCloudModel != null) {
			LOGGER.trace("Return cached tag cloud model");
			return tagCloudModel;
		}

		tagCloudModel = build(tagCloud);

		tagCloud.setCache(tagCloudModel);

		return tagCloudModel;
	}

	private TagCloudModel build(TagCloud tagCloud) {
	    List<WeightedObject> tagCloudItems = new ArrayList<WeightedObject>();

		DefaultTagCloudModel model = new DefaultTagCloudModel();

		String labelColumn = tagCloud.getLabelColumn();
		String weigthColumn = tagCloud.getWeightColumn();
		
		List<String> mandatoryColumns = Arrays.asList(labelColumn, weigthColumn);

		// If the data is missing or lacks either column, the loop is skipped and an empty model is
		// returned and cached.
		if (tagCloud.getData()!=null && tagCloud.getData().getColumnNames()!=null && tagCloud.getData().getColumnNames().containsAll(mandatoryColumns)) {
			for (Row r : tagCloud.getData().getRows()) {
				tagCloudItems.add(new TelbetixTagCloudItem(r, labelColumn, weigthColumn));
			}

			tagCloudItems = WeightedObjectsClassifier.deduplicate(tagCloudItems);

			// Only one threshold applies: the lower-and-equals one wins if both are set. It passes
			// true to the classifier, while the lower threshold passes false.
			if (tagCloud.getLowerAndEqualsThreshold() != null)
			    tagCloudItems = WeightedObjectsClassifier.removeLowerWeightObjects(tagCloudItems, tagCloud.getLowerAndEqualsThreshold(), true);
			else if (tagCloud.getLowerThreshold() != null)
			    tagCloudItems = WeightedObjectsClassifier.removeLowerWeightObjects(tagCloudItems, tagCloud.getLowerThreshold(), false);
			// The size cap runs after threshold filtering, so it limits only the items that
			// survived the filter.
			if (tagCloud.getMaxSize()!=null)
			    tagCloudItems = WeightedObjectsClassifier.keepOnlySomeHeigherWeightObjects(tagCloudItems, tagCloud.getMaxSize());

			// getMinNumber or getMaxNumber may be null; HashMap accepts null values, so the
			// classifier receives them as they are.
			Map<String, Object> algorithmParams = new HashMap<>();
            algorithmParams.put("minNumber", tagCloud.getMinNumber());
            algorithmParams.put("maxNumber", tagCloud.getMaxNumber());

            tagCloudItems = WeightedObjectsClassifier.calculateFiveStarsRatings(tagCloudItems, tagCloud.getAlgorithm(), algorithmParams);

			// When minInZero is false, strengths are passed through transformStrength with
			// arguments 0 and 1 after rating.
			if (!tagCloud.isMinInZero())
			    tagCloudItems = WeightedObjectsClassifier.transformStrength(tagCloudItems, 0, 1);

			for (WeightedObject obj : tagCloudItems) {
	            LOGGER.trace("Label=" + obj.getLabel() + ", weight=" + obj.getWeight() + ", strength=" + obj.getStrength());
				// The cast holds because every item was created here as a TelbetixTagCloudItem,
				// provided the classifier returns the same objects.
				model.addTag((TelbetixTagCloudItem)obj);
			}
		}

		return model;
	}

	public void onSelect(SelectEvent event) {
		TelbetixTagCloudItem item = (TelbetixTagCloudItem) event.getObject();
		// Throws NullPointerException at hasDynamisms if the view did not set the comp attribute.
		TagCloud comp = (TagCloud) event.getComponent().getAttributes().get(COMP);

		LOGGER.trace("Find and exec dynamism when click");
		if (comp.hasDynamisms()) {
			List<Dynamism> dyns = comp.getDynamisms("Click");

			dyns.forEach(dyn -> {
				LOGGER.trace("Exec dynamism " + dyn);
				// Items without a row are skipped silently, so no dynamism runs for them.
				if (item.getRow()!=null) {
					dyn.implicitVariables(item.getRow());
					getDynamismManager().execute(dyn);
				}
			});
		}
	}
}
