/*
 * Builds the POI detail page from poiTemplate.html. assignData runs the section helpers in a fixed
 * order, and each one assigns template variables and parses its blocks only when the POI carries
 * the data. Sub-blocks are always parsed before their parent, and a local flag decides whether a
 * parent such as quickfacts, address or bed count appears at all. Mountain huts get an extra
 * section whose properties are sorted into categories through mMountainHutPropertyMapping, which
 * the constructor fills once before any rendering. The category strings in that map must match the
 * names compared when the lists are turned into HTML.
 */
package de.mirorix.templates;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV2;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.MountainHut;
import de.mirorix.objects.Property;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.jtpl.Template;

public class PoiTemplate extends DetailedTourOrPoiTemplate
{
	/**
	 * Maps a property tag to the category under which its text is listed. A tag missing from the
	 * map is dropped from the hut section. The map is filled once by initPropertyMapping and only
	 * read afterwards.
	 */
	private Map<String, String> mMountainHutPropertyMapping;
	public PoiTemplate(Context context)
	{
		super(context);
		// Must run in the constructor, because assignMountainHutBlock reads the map without a null
		// check.
		initPropertyMapping();
	}

	@Override
	protected String getTemplateFilename()
	{
		return "poiTemplate.html"; 
	}

	@Override
	protected void assignData(Template template, DetailedTourOrPoi data)
	{
		assignTitle(data, template);
		assignDescriptionBlock(data, template);
		assignWeatherBlock(data, template);
		assignMountainHutBlock(data, template);
		assignOptionsBlock(data, template);
		assignAuthorBlock(data, template);
		assignConditions(data, template);
		assignAccessTours(data, template);
		assignTourRecommendations(data, template);
		assignTransitTours(data, template);
		assignPlaceForMediaPlayer(data, template);
	}
	
	// Title
	private void assignTitle(DetailedTourOrPoi currentObjectData, Template template)
	{
		assignTitleWithAltitude(currentObjectData, template);
		
		// image
		if (currentObjectData.getImageid() != null)
		{
			String htmlId = addThumbImage(currentObjectData.getImageid());
			template.assign("poiPreviewImage", htmlId);
		}
		
		// distance
		String distance = currentObjectData.getDistanceString();
		template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		template.assign("distance", distance);
	
		// category image
		if (currentObjectData.getIconName() != null)
		{
			String htmlId = addCategoryIcon(currentObjectData); 
			template.assign("imageCategoryId", htmlId);
			template.assign("imageCategoryColor",  getCustomerColor());
		}
	
		// provider image
		if (currentObjectData.getFavicon() != null)
		{
			String htmlId = addFavicon(currentObjectData);
			template.assign("imageFaviconId", htmlId);
		}
		
		template.parse("title");
		
		// The quickfacts parent is parsed only if the phone or the cell phone sub-block was. For
		// example, a POI with only a cell phone gets a quickfacts block holding just that number.
		boolean parseQuickfacts = false;
		
		// quickfacts
		if (currentObjectData.getPhone() != null)
		{
			template.assign("phone", currentObjectData.getPhone());
			template.assign("phoneLink", currentObjectData.getPhoneHref());
			template.parse("quickfacts.phone");
			parseQuickfacts = true;
		}
		if (currentObjectData.getCellPhone() != null)
		{
			String number = currentObjectData.getCellPhone();
			template.assign("cellPhone", number);
			template.assign("cellPhoneLink", currentObjectData.getCellPhoneHref());
			template.parse("quickfacts.cellPhone");
			parseQuickfacts = true;
		}
		
		if (parseQuickfacts)
		{
			template.parse("quickfacts");
		}

		// shorttext
		if (currentObjectData.getShortText() != null)
		{
			template.assign("shorttext", currentObjectData.getShortText());
			template.parse("shorttext");
		}
	}

	// Description
	private void assignDescriptionBlock(DetailedTourOrPoi currentObjectData, Template template)
	{
		template.assign("Beschreibung", getString(R.string.Beschreibung));
		
		// contact
		if (currentObjectData.getMountainHut() != null && currentObjectData.getMountainHut().getLandlordName() != null)
		{
			Log.e(getClass(), "Has landlordname");
			template.assign("Kontakt", getString(R.string.Kontakt));
			template.assign("landlordName", currentObjectData.getMountainHut().getLandlordName());
			template.parse("contact");
		}
		
		boolean parseAddress = false;
		
		// address line 1 und 2
		String[] addressArray = currentObjectData.getAddressStringArray();
		String street = addressArray[0] + " " + addressArray[1];
		// Trimming drops the joining space when one part is empty. If both parts are empty, " "
		// becomes "" and the street sub-block is skipped.
		street = street.trim();
		String town = addressArray[2] + " " + addressArray[3];
		town = town.trim();
		
		if (street.length() > 0)
		{
			template.assign("street", street);
			template.parse("address.street");
			parseAddress = true;
		}
		
		if (town.length() > 0)
		{
			template.assign("town", town);
			template.parse("address.town");
			parseAddress = true;
		}
		
		// e-mail
		String email = currentObjectData.getEmail();
		if (email != null)
		{
			template.assign("email", email);
			template.parse("address.email");
			parseAddress = true;
		}
		
		// The length is read without a null check, so getHomepageString must return a non-null
		// string. An empty string means there is no homepage.
		String homepage = currentObjectData.getHomepageString();
		if (homepage.length() > 0)
		{
			template.assign("homepage", homepage);
			template.parse("address.homepage");
			parseAddress = true;
		}
		
		// The Adresse label and the address parent appear only if at least one of the street,
		// town, e-mail or homepage sub-blocks was parsed.
		if (parseAddress)
		{
			template.assign("Adresse", getString(R.string.Adresse));
			template.parse("address");
		}
	
		// description
		String descriptionText = currentObjectData.getLongText();
		// Uses the same fallback as the offer page: the long text, or the short text when the long
		// text is null or empty. If both are null, the description block is skipped.
		if (descriptionText == null || descriptionText.length() == 0)
		{
			descriptionText = currentObjectData.getShortText();
		}
		if (descriptionText != null)
		{
			template.assign("Beschreibung", getString(R.string.Beschreibung));
			template.assign("description", descriptionText);
			template.parse("description");
		}
		
		// business hours
		if (currentObjectData.getBusinessHours() != null && currentObjectData.getBusinessHours().length() > 0)
		{
			template.assign("Oeffnungszeiten", getString(R.string.Oeffnungszeiten));
			template.assign("businessHours", currentObjectData.getBusinessHours());
			template.parse("businessHours");
		}
		
		// open months
		if (currentObjectData.getMountainHut() != null && currentObjectData.getMountainHut().hasOpenMonths())
		{
			ArrayList<String> openMonths = currentObjectData.getMountainHut().getOpenMonths();
			String liClass;
			// Each month position i gets its own variable openMonths_i. A value of "O" in either
			// case marks the month as selected and gives it the customer colour as background. Any
			// other value, including null, gives an empty attribute. For example, ["o", "C"]
			// selects openMonths_0 and leaves openMonths_1 as "".
			for (int i = 0; i < openMonths.size(); i++)
			{
				String month = openMonths.get(i);
				if (month != null && month.equalsIgnoreCase("O"))
				{
					liClass = "class=\"selected\" style=\"background-color: "+ getCustomerColor() +";\"";
				}
				else
				{
					liClass = "";
				}
				template.assign("openMonths_"+i, liClass);
			}
			
			// The month labels must be assigned before the openMonths block is parsed, so that
			// they appear in it.
			assignMonthAcronyms(template);
			template.parse("openMonths");
		}
		
		// fees
		if (currentObjectData.getFees() != null)
		{
			template.assign("Gebuehren", getString(R.string.Gebuehren));
			template.assign("fees", currentObjectData.getFees());
			template.parse("fees");
		}
		
		// public transit
		if (currentObjectData.getPublicTransit() != null)
		{
			template.assign("Oeffentliche_Verkehrsmittel", getString(R.string.Oeffentliche_Verkehrsmittel));
			template.assign("publicTransit", currentObjectData.getPublicTransit());
			template.parse("publicTransit");
		}

		// getting there
		if (currentObjectData.getGettingThere() != null)
		{
			template.assign("Anfahrt", getString(R.string.Anfahrt));
			template.assign("gettingThere", currentObjectData.getGettingThere());
			template.parse("gettingThere");
		}
		
		// parking
		if (currentObjectData.getParking() != null)
		{
			template.assign("Parken", getString(R.string.Parken));
			template.assign("parking", currentObjectData.getParking());
			template.parse("parking");
		}
	}
	
	
	private void assignMountainHutBlock(DetailedTourOrPoi currentObjectData,
			Template template)
	{
		MountainHut mountainHut = currentObjectData.getMountainHut();
		// The whole section exists only for POIs with hut data. The parent mountainHut block is
		// parsed at the very end, so all sub-blocks parsed above are included in it.
		if (mountainHut != null)
		{
			if (mountainHut.isOfficialAvMountainHut())
			{
				template.parse("mountainHut.officialAVHutLogo");
			}
			
			// The category name comes from looking up the POI's category ID in the POI category
			// tree from OAApiV2. If the tree is unavailable or the ID is not found, the category
			// sub-block is skipped.
			CategoryItem tree = OAApiV2.instance(getContext()).getCategoryTree(getContext(), TreeType.POI);
			if (tree != null)
			{
				CategoryItem item = tree.findById(currentObjectData.getCategoryid());
	
				if (item != null)
				{
					template.assign("mountainHutCategory", item.getName());
					template.parse("mountainHut.category");
				}
			}
			
			template.assign("AV_Klassifizierung", getString(R.string.AV_Klassifizierung));
			template.assign("Kategorien", getString(R.string.Kategorien));
			template.assign("Kategorie", getString(R.string.Kategorie));
			template.assign("Beschreibung_Kategorie_I", getString(R.string.Beschreibung_Kategorie_I));
			template.assign("Beschreibung_Kategorie_II", getString(R.string.Beschreibung_Kategorie_II));
			template.assign("Beschreibung_Kategorie_III", getString(R.string.Beschreibung_Kategorie_III));
			
			// A missing classification label falls back to the R.string.k_A_ resource, so the
			// classification variable is always set.
			String label = mountainHut.getClassificationLabel();
			if (label == null)
			{
				label = getString(R.string.k_A_);
			}
			template.assign("avclassificationLabel", label);

			// Only positive counts are shown, and the Schlafplaetze parent appears only if at
			// least one count was. For example, rooms 0, bunks 20 and winter room 4 give two
			// sub-blocks inside the bed count block.
			boolean parseBedCount = false;
			if (mountainHut.getBedCountRooms() > 0)
			{
				template.assign("Betten", getString(R.string.Betten));
				template.assign("bedCountRoom", Integer.toString(mountainHut.getBedCountRooms()));
				template.parse("mountainHut.bedCount.bedCountRoom");
				parseBedCount = true;
			}
			if(mountainHut.getBedCountCommunalBunks() > 0)
			{
				template.assign("Matratzenlager", getString(R.string.Matratzenlager));
				template.assign("bedCountCommunalBunks", Integer.toString(mountainHut.getBedCountCommunalBunks()));
				template.parse("mountainHut.bedCount.bedCountCommunalBunks");
				parseBedCount = true;
			}
			if(mountainHut.getBedCountWinterroom() > 0)
			{
				template.assign("Winterraum", getString(R.string.Winterraum));
				template.assign("bedCountWinterRoom", Integer.toString(mountainHut.getBedCountWinterroom()));
				template.parse("mountainHut.bedCount.bedCountWinterRoom");
				parseBedCount = true;
			}
			if (parseBedCount)
			{
				template.assign("Schlafplaetze", getString(R.string.Schlafplaetze));
				template.parse("mountainHut.bedCount");
			}
			
			// The hut's boolean flags are turned into Property entries whose tags are keys of the
			// mapping. They are then sorted into the same categories as the hut's own properties.
			List<Property> properties = new ArrayList<Property>();
			if (mountainHut.isSeminarSuitable())
			{
				properties.add(new Property("isSeminarSuitable", getString(R.string.fuer_Seminare_geeignet)));
			}
			
			if (mountainHut.hasWinterRoom())
			{
				properties.add(new Property("mountainHutHasWinterRoom", getString(R.string.Winterraum_vorhanden)));
				// The winter-room key and heating flags are read only when the hut has a winter
				// room. Without one they are ignored even if they are set.
				if (mountainHut.winterRoomNeedsKey())
				{
					properties.add(new Property("mountainHutWinterRoomNeedsKey", getString(R.string.Schluessel_erforderlich)));
				}
				if (mountainHut.isWinterRoomHeated())
				{
					properties.add(new Property("mountainHutWinterRoomHeated", getString(R.string.Winterraum_beheizt)));
				}
			}
			
			if (mountainHut.hutNeedsKey())
			{
				properties.add(new Property("mountainHutNeedsKey", getString(R.string.Schluessel_erforderlich)));
			}
			
			// The hut's own properties are appended after the entries built from flags. Within a
			// category, the flag texts are therefore listed first.
			if (mountainHut.getProperties() != null && mountainHut.getProperties().getProperty() != null 
					&& mountainHut.getProperties().getProperty().size() > 0)
			{
				properties.addAll(mountainHut.getProperties().getProperty());
			}
			
			// prepare property category lists
			Map<String, StringBuilder> propertyCategories = new HashMap<String, StringBuilder>();
			
			// Creates one builder per distinct category. The values repeat, for example three tags
			// map to Ausstattung, and containsKey keeps a single builder for each. Filling the map
			// in advance makes get(value) below non-null for every mapped tag.
			for (String category : mMountainHutPropertyMapping.values())
			{
				if (!propertyCategories.containsKey(category))
				{
					propertyCategories.put(category, new StringBuilder());
				}
			}
			
			// build property
			for (Property p : properties)
			{
				// An unmapped tag gives null and is skipped. Each text is followed by a line
				// break, so two catering texts "A" and "B" build "A<br />B<br />".
				String value = mMountainHutPropertyMapping.get(p.getTag());
				if (value != null)
				{
					propertyCategories.get(value).append(p.getText()).append("<br />");	
				}
			}
			
			// parse to html
			for (Map.Entry<String, StringBuilder> entry : propertyCategories.entrySet())
			{
				if (entry.getKey().equals("Ausstattung") && entry.getValue().length() > 0)
				{
					template.assign("Ausstattung", getString(R.string.Ausstattung));
					template.assign("propEquipment", entry.getValue().toString());
					template.parse("mountainHut.propEquipment");
				}
				else if (entry.getKey().equals("Service") && entry.getValue().length() > 0)
				{
					template.assign("Service", getString(R.string.Service));
					template.assign("propService", entry.getValue().toString());
					template.parse("mountainHut.propService");
				}
				else if (entry.getKey().equals("Zahlungsmöglichkeiten") && entry.getValue().length() > 0)
				{
					template.assign("Zahlungsmoeglichkeiten", getString(R.string.Zahlungsmoeglichkeiten));
					template.assign("propPayment", entry.getValue().toString());
					template.parse("mountainHut.propPayment");
				}
				else if (entry.getKey().equals("Anfahrt/Zustiege") && entry.getValue().length() > 0)
				{
					template.assign("Anfahrt_Zustiege", getString(R.string.Anfahrt_Zustiege));
					template.assign("propGettingThere", entry.getValue().toString());
					template.parse("mountainHut.propGettingThere");
				}
				else if (entry.getKey().equals("Auszeichnungen (& Barrierefreiheit)") && entry.getValue().length() > 0)
				{
					template.assign("Auszeichnungen____Barrierefreiheit_", getString(R.string.Auszeichnungen____Barrierefreiheit_));
					template.assign("propAwards", entry.getValue().toString());
					template.parse("mountainHut.propAwards");
				}
				else if (entry.getKey().equals("Seminar") && entry.getValue().length() > 0)
				{
					template.assign("Seminar", getString(R.string.Seminar));
					template.assign("propSeminar", entry.getValue().toString());
					template.parse("mountainHut.propSeminar");
				}
				else if (entry.getKey().equals("Winterraum") && entry.getValue().length() > 0)
				{
					template.assign("Winterraum", getString(R.string.Winterraum));
					template.assign("propWinterRoom", entry.getValue().toString());
					template.parse("mountainHut.propWinterRoom");
				}
				else if (entry.getKey().equals("Zugang zur Hütte") && entry.getValue().length() > 0)
				{
					template.assign("Zugang_zur_Huette", getString(R.string.Zugang_zur_Huette));
					template.assign("propAccess", entry.getValue().toString());
					template.parse("mountainHut.propAccess");
				}
				else if (entry.getKey().equals("Verpflegung") && entry.getValue().length() > 0)
				{
					template.assign("Verpflegung", getString(R.string.Verpflegung));
					template.assign("propCatering", entry.getValue().toString());
					template.parse("mountainHut.propCatering");
				}
				else if (entry.getKey().equals("Freizeit") && entry.getValue().length() > 0)
				{
					template.assign("Freizeit", getString(R.string.Freizeit));
					template.assign("propSparetime", entry.getValue().toString());
					template.parse("mountainHut.propSparetime");
				}
			}
			
			// The equipment label is assigned again after the loop, so it is set whether or not
			// the equipment sub-block ran.
			template.assign("Ausstattung", getString(R.string.Ausstattung));
			template.parse("mountainHut");
		}
	}
	
	// TourRecommendations
	private void assignTourRecommendations(DetailedTourOrPoi currentObjectData, Template template)
	{
		// A null or empty recommendation list omits the block. The count is passed as a string.
		if (currentObjectData.getTourRecommendations() != null && currentObjectData.getTourRecommendations().size() > 0)
		{
			template.assign("tourRecommendations", additionalToursToHtml(currentObjectData.getTourRecommendations()));
			template.assign("Tourempfehlungen", getString(R.string.Tourempfehlungen));
			template.assign("tourRecommendationsCount", Integer.toString(currentObjectData.getTourRecommendations().size()));
			template.parse("tourRecommendations");
		}
	}
	
	// Transit Tours
	private void assignTransitTours(DetailedTourOrPoi currentObjectData, Template template)
	{
		// The transit tours come from the hut data, so a POI without a hut never shows them. A
		// null or empty list also omits the block.
		if (currentObjectData.getMountainHut() != null && currentObjectData.getMountainHut().getTransitTours() != null && currentObjectData.getMountainHut().getTransitTours().size() > 0)
		{
			template.assign("transitTours", additionalToursToHtml(currentObjectData.getMountainHut().getTransitTours()));
			template.assign("Touren_in_der_Umgebung", getString(R.string.Touren_in_der_Umgebung));
			template.assign("transitToursCount", Integer.toString(currentObjectData.getMountainHut().getTransitTours().size()));
			template.parse("transitTours");
		}
	}
	
	// Access tours
	private void assignAccessTours(DetailedTourOrPoi currentObjectData, Template template)
	{
		// The access tours follow the same rules as the transit tours: hut data is required and
		// the list must not be empty.
		if (currentObjectData.getMountainHut() != null && currentObjectData.getMountainHut().getAccessTours() != null && currentObjectData.getMountainHut().getAccessTours().size() > 0)
		{
			template.assign("accessTours", additionalToursToHtml(currentObjectData.getMountainHut().getAccessTours()));
			template.assign("Zustiege", getString(R.string.Zustiege));
			template.assign("accessToursCount", Integer.toString(currentObjectData.getMountainHut().getAccessTours().size()));
			template.parse("accessTours");
		}
	}
	
	
	/**
	 * Fills the tag-to-category map. Five tags (isSeminarSuitable, mountainHutHasWinterRoom,
	 * mountainHutWinterRoomNeedsKey, mountainHutWinterRoomHeated and mountainHutNeedsKey) are the
	 * ones assignMountainHutBlock builds from flags. The other tags only match properties that
	 * arrive in the hut's own property list. If a tag is put twice, the later category replaces
	 * the earlier one.
	 */
	private void initPropertyMapping()
	{
		mMountainHutPropertyMapping = new HashMap<String, String>();
		
		// Equipment
		mMountainHutPropertyMapping.put("ShowerAndWC", "Ausstattung");
		mMountainHutPropertyMapping.put("Families", "Ausstattung");
		mMountainHutPropertyMapping.put("suitableForTheDisabled", "Ausstattung");
		
		// Service
		mMountainHutPropertyMapping.put("wirelessCoverage", "Service");
		mMountainHutPropertyMapping.put("luggageTransport", "Service");
		
		// Payment
		mMountainHutPropertyMapping.put("ECCard", "Zahlungsmöglichkeiten");
		mMountainHutPropertyMapping.put("Creditcard", "Zahlungsmöglichkeiten");
		
		// Getting there
		mMountainHutPropertyMapping.put("accessibleByCableway", "Anfahrt/Zustiege");
		mMountainHutPropertyMapping.put("accessibleByCar", "Anfahrt/Zustiege");
		
		// Awards
		mMountainHutPropertyMapping.put("mitKindernAufHütten", "Auszeichnungen (& Barrierefreiheit)");
		mMountainHutPropertyMapping.put("ecoLabel", "Auszeichnungen (& Barrierefreiheit)");
		mMountainHutPropertyMapping.put("soSchmeckenDieBerge", "Auszeichnungen (& Barrierefreiheit)");
		mMountainHutPropertyMapping.put("geniesserHuette", "Auszeichnungen (& Barrierefreiheit)");
		mMountainHutPropertyMapping.put("hikingfriendly", "Auszeichnungen (& Barrierefreiheit)");
		
		// Seminar
		mMountainHutPropertyMapping.put("isSeminarSuitable", "Seminar");
		mMountainHutPropertyMapping.put("mountainHutSeminarDescription", "Seminar");
		
		// Winter room
		mMountainHutPropertyMapping.put("mountainHutHasWinterRoom", "Winterraum");
		mMountainHutPropertyMapping.put("mountainHutWinterRoomNeedsKey", "Winterraum");
		mMountainHutPropertyMapping.put("mountainHutWinterRoomHeated", "Winterraum");
		mMountainHutPropertyMapping.put("mountainHutWinterRoomDescription", "Winterraum");
		
		// Access to hut
		mMountainHutPropertyMapping.put("mountainHutNeedsKey", "Zugang zur Hütte");
		mMountainHutPropertyMapping.put("mountainHutKeyDescription", "Zugang zur Hütte");
		
		// Catering
		mMountainHutPropertyMapping.put("Breakfast", "Verpflegung");
		mMountainHutPropertyMapping.put("a_la_Carte", "Verpflegung");
		mMountainHutPropertyMapping.put("HalfPension", "Verpflegung");
		mMountainHutPropertyMapping.put("FullPension", "Verpflegung");
		
		// Sparetime
		mMountainHutPropertyMapping.put("climbingWall", "Freizeit");
		mMountainHutPropertyMapping.put("CrossCountrySki", "Freizeit");
		mMountainHutPropertyMapping.put("SnowShoeHiking", "Freizeit");
		mMountainHutPropertyMapping.put("LudgeRuns", "Freizeit");
		mMountainHutPropertyMapping.put("Skitours", "Freizeit");
		mMountainHutPropertyMapping.put("Mountainbike", "Freizeit");
	}
}
