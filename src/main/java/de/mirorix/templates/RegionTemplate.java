package de.mirorix.templates;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.objects.Region;

import net.sourceforge.jtpl.Template;

/**
 * Fills regionTemplate.html for a region of the region tree: its name, its kind and the names of
 * its sub regions.
 */
public class RegionTemplate extends TemplateBase<Region> {

	public RegionTemplate(Context context) {
		super(context);
	}

	@Override
	protected String getTemplateFilename() {
		return "regionTemplate.html";
	}

	@Override
	protected void assignData(Template template, Region region) {
		template.assign("name", TextUtils.htmlEncode(region.getName()));
		if (region.hasCategoryTitle()) {
			template.assign("categoryTitle", TextUtils.htmlEncode(region.getCategoryTitle()));
			template.parse("categoryTitle");
		}
		for (Region subRegion : region.getRegion()) {
			template.assign("subRegion", TextUtils.htmlEncode(subRegion.getName()));
			template.parse("subRegions.subRegion");
		}
		if (!region.getRegion().isEmpty()) {
			template.parse("subRegions");
		}
	}
}
