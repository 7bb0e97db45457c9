/*
 * Converts TourOrPoi to and from JSON by hand with Gson's streaming reader and writer. read walks
 * the keys of one object and sets the matching fields. It hands nested skiresort, mountainHut,
 * elevation and rating objects to a plain Gson instance and skips unknown keys. write emits a
 * fixed set of fields and adds optional ones only when they are present. The mParseRegions flag
 * governs the regions array in both directions. write produces flat ascent, descent and altitude
 * keys that read accepts, not elevation or rating objects.
 */
package de.mirorix.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.mirorix.objects.Elevation;
import de.mirorix.objects.MountainHut;
import de.mirorix.objects.Rating;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;

import java.io.IOException;
import java.util.ArrayList;

public class TourOrPoiGsonAdapter extends TypeAdapter<TourOrPoi> {

    /**
     * Switches handling of the regions array in both read and write; it starts true.
     */
    private boolean mParseRegions = true;
    /**
     * A plain Gson with no custom adapters registered, used only for the nested objects.
     */
    private Gson mGson;

    public TourOrPoiGsonAdapter() {
        mGson = new Gson();
    }

	@Override
	public TourOrPoi read(JsonReader reader) throws IOException {
		TourOrPoi top = new TourOrPoi();

		reader.beginObject();
		// Keys may come in any order and fields are set as they are met, so a value repeated later
		// overwrites an earlier one.
		while (reader.peek() != JsonToken.END_OBJECT) {
			String name = reader.nextName();
			if (name.equals("id")) {
				top.setId(reader.nextString());
			} else if (name.equals("title")) {
				top.setTitle(reader.nextString());
			} else if (name.equals("type")) {
				top.setType(reader.nextString());
			} else if (name.equals("subtype")) {
				top.setSubtype(reader.nextString());
			} else if (name.equals("categoryid")) {
				top.setCategoryid(reader.nextString());
			} else if (name.equals("imageid")) {
				top.setImageid(reader.nextString());
			} else if (name.equals("iconName")) {
				top.setIconName(reader.nextString());
			} else if (name.equals("favicon")) {
				top.setFavicon(reader.nextString());
			} else if (name.equals("sourceId")) {
				top.setSourceId(reader.nextString());
			} else if (name.equals("dayOfInspection")) {
				top.setDayOfInspection(reader.nextString());
			} else if (name.equals("riskDescription")) {
				top.setRiskDescription(reader.nextString());
			} else if (name.equals("weatherDescription")) {
				top.setWeatherDescription(reader.nextString());
			} else if (name.equals("longText")) {
				top.setLongText(reader.nextString());
			} else if (name.equals("priceText")) {
				top.setPriceText(reader.nextString());
			} else if (name.equals("price")) {
				top.setPrice(reader.nextDouble());
			} else if (name.equals("latitude")) {
				top.setLatitude(reader.nextDouble());
			} else if (name.equals("longitude")) {
				top.setLongitude(reader.nextDouble());
			} else if (name.equals("length")) {
				top.setLength(reader.nextDouble());
			} else if (name.equals("ranking")) {
				top.setRanking(reader.nextDouble());
			} else if (name.equals("communityRating")) {
				top.setCommunityRating(reader.nextDouble());
			} else if (name.equals("communityRatingCount")) {
				top.setCommunityRatingCount(reader.nextInt());
			} else if (name.equals("time")) {
				top.setTime(reader.nextInt());
			} else if (name.equals("difficulty")) {
				top.setDifficulty(reader.nextInt());
			} else if (name.equals("ascent")) {
				top.setAscent(reader.nextInt());
			} else if (name.equals("descent")) {
				top.setDescent(reader.nextInt());
			} else if (name.equals("maxAltitude")) {
				top.setMaxAltitude(reader.nextDouble());
			} else if (name.equals("minAltitude")) {
				top.setMinAltitude(reader.nextDouble());
			} else if (name.equals("top")) {
				top.setTop(reader.nextBoolean());
			} else if (name.equals("workflowState")) {
				top.setWorkflowState(reader.nextString());
			} else if (name.equals("regions") && mParseRegions) {
                final ArrayList<String> regions = new ArrayList<String>();
				reader.beginArray();
				while (reader.peek() != JsonToken.END_ARRAY) {
					regions.add(reader.nextString());
				}
				reader.endArray();
				top.setRegions(regions);
			} else if (name.equals("skiresort")) {
                // The plain Gson parses each nested object straight from the same reader and
                // leaves the reader after that object, so the loop can go on.
                final Skiresort skiresort = mGson.fromJson(reader, Skiresort.class);
                top.setSkiresort(skiresort);
			} else if (name.equals("mountainHut")) {
                final MountainHut mountainHut = mGson.fromJson(reader, MountainHut.class);
                top.setMountainHut(mountainHut);
			} else if (name.equals("elevation")) {
                final Elevation elevation = mGson.fromJson(reader, Elevation.class);
                if (elevation == null) {
                	top.setAscent(0);
                	top.setDescent(0);
                	top.setMinAltitude(0.0);
                	top.setMaxAltitude(0.0);
                } else {
                	top.setAscent(elevation.getAscent());
                	top.setDescent(elevation.getDescent());
                	top.setMinAltitude(elevation.getMinAltitude());
                	top.setMaxAltitude(elevation.getMaxAltitude());
                }
			} else if (name.equals("rating")) {
                final Rating rating = mGson.fromJson(reader, Rating.class);
				// A missing rating object sets difficulty to -1.
				top.setDifficulty(rating != null ? rating.getDifficulty() : -1);
			} else {
				// Unknown keys are skipped whole, nested values included, so extra keys do not
				// break parsing.
				reader.skipValue();
			}
		}
		// endObject has to follow the loop so the caller's reader continues after this object, for
		// example inside an array.
		reader.endObject();

		return top;
	}


	@Override
	public void write(JsonWriter writer, TourOrPoi tourOrPoi) throws IOException {
		// Core fields are written every time, while the optional fields below appear only when
		// set; read accepts every key written here.
		writer.beginObject();
	    writer.name("id");
	    writer.value(tourOrPoi.getId());
	    writer.name("title");
	    writer.value(tourOrPoi.getTitle());
	    writer.name("categoryid");
	    writer.value(tourOrPoi.getCategoryid());
	    writer.name("type");
	    writer.value(tourOrPoi.getType());
	    if (tourOrPoi.getSubtype() != null) {
	    	writer.name("subtype");
	    	writer.value(tourOrPoi.getSubtype());
	    }
	    writer.name("imageid");
	    writer.value(tourOrPoi.getImageid());
	    writer.name("iconName");
	    writer.value(tourOrPoi.getIconName());
	    writer.name("latitude");
	    writer.value(tourOrPoi.getLatitude());
	    writer.name("longitude");
	    writer.value(tourOrPoi.getLongitude());
	    writer.name("length");
	    writer.value(tourOrPoi.getLength());
	    writer.name("ranking");
	    writer.value(tourOrPoi.getRanking());
	    writer.name("time");
	    writer.value(tourOrPoi.getTime());
	    writer.name("difficulty");
	    writer.value(tourOrPoi.getDifficulty());
	    writer.name("ascent");
	    writer.value(tourOrPoi.getAscent());
	    writer.name("descent");
	    writer.value(tourOrPoi.getDescent());
	    writer.name("maxAltitude");
	    writer.value(tourOrPoi.getMaxAltitude());
	    writer.name("minAltitude");
	    writer.value(tourOrPoi.getMinAltitude());
	    writer.name("communityRating");
	    writer.value(tourOrPoi.getCommunityRating());
	    writer.name("communityRatingCount");
	    writer.value(tourOrPoi.getCommunityRatingCount());
        
	    if (tourOrPoi.getFavicon() != null) {
	    	writer.name("favicon");
	    	writer.value(tourOrPoi.getFavicon());
	    }
	    if (tourOrPoi.getSourceId() != null) {
	    	writer.name("sourceId");
	    	writer.value(tourOrPoi.getSourceId());
	    }
	    writer.name("top");
	    writer.value(tourOrPoi.isTop());
	    if (tourOrPoi.getWorkflowState() != null) {
	    	writer.name("workflowState");
	    	writer.value(tourOrPoi.getWorkflowState());
	    }
	    if (tourOrPoi.getDayOfInspection() != null) {
		    writer.name("dayOfInspection");
		    writer.value(tourOrPoi.getDayOfInspection());
	    }
	    if (tourOrPoi.getRiskDescription() != null) {
		    writer.name("riskDescription");
		    writer.value(tourOrPoi.getRiskDescription());
	    }
	    if (tourOrPoi.getWeatherDescription() != null) {
		    writer.name("weatherDescription");
		    writer.value(tourOrPoi.getWeatherDescription());
	    }
	    if (tourOrPoi.getLongText() != null) {
		    writer.name("longText");
		    writer.value(tourOrPoi.getLongText());
	    }
	    if (tourOrPoi.getPriceText() != null) {
		    writer.name("priceText");
		    writer.value(tourOrPoi.getPriceText());
	    }
	    // A price of -1.0 or below is left out, so reading the JSON back leaves the price unset.
	    if (tourOrPoi.getPrice() > - 1.0) {
		    writer.name("price");
		    writer.value(tourOrPoi.getPrice());
	    }
        // Regions are written only when the flag is on and the list has entries; an empty list and
        // null both produce no key.
        if (mParseRegions && tourOrPoi.getRegions() != null && tourOrPoi.getRegions().size() > 0) {
            writer.name("regions");
            writer.beginArray();
            for (String region: tourOrPoi.getRegions()) {
                writer.value(region);
            }
            writer.endArray();
        }
	    if (tourOrPoi.getSkiresort() != null) {
	    	writer.name("skiresort");
	    	// Nested objects go through the plain Gson straight into the same writer, matching the
	    	// way read parses them.
	    	mGson.toJson(tourOrPoi.getSkiresort(), Skiresort.class, writer);
	    }
	    if (tourOrPoi.getMountainHut() != null) {
	    	writer.name("mountainHut");
            mGson.toJson(tourOrPoi.getMountainHut(), MountainHut.class, writer);
	    }
	    
		writer.endObject();
		
	}

}
