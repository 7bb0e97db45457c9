/*
 * Fills offlineTabTemplate.html with the title and distance of one tour or POI, plus the fixed
 * labels of the offline-saving tab. It extends TemplateBase directly, so it uses none of the
 * shared detail-page helpers the other page templates call.
 */
package de.mirorix.templates;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;

import net.sourceforge.jtpl.Template;

public class OfflineTemplate extends TemplateBase<DetailedTourOrPoi>
{
	public OfflineTemplate(Context context)
	{
		super(context);
	}

	@Override
	protected String getTemplateFilename()
	{
		return "offlineTabTemplate.html";
	}

	@Override
	protected void assignData(Template template, DetailedTourOrPoi data)
	{
	    String title = data.getTitle();
	    // Without a title nothing at all is assigned, not even the labels. This method parses no
	    // block in either case.
	    if (title != null)
	    {
			template.assign("title", title);
			
			String distance = data.getDistanceString();
			template.assign("distance", distance);
			template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));	
			template.assign("Touren", getString(R.string.Touren));
			template.assign("Offline_Speicherung_Beschreibung", getString(R.string._werden_mit_dem_entsprechenden_Kartenausschnitt_gespeichert_und_zum_Merkzettel_hinzugefuegt__Die_Karte_benoetigt_unter_Umstaenden_sehr_viel_Speicherplatz_));
	    }	    
	}
}
