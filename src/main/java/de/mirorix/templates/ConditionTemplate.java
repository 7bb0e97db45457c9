/*
 * Fills an HTML template for a condition detail page from one DetailedTourOrPoi. assignData runs
 * the helpers in a fixed order, and each helper sets placeholder values and then parses its named
 * block. Each block defined in this class is parsed only when its data is present, so missing
 * fields leave that block out of the page. Nested blocks such as quickfacts.phone are parsed
 * before their parent block, and the parent is parsed only if at least one child was.
 */
package de.mirorix.templates;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.community.UserData;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.utils.DateParser;

import net.sourceforge.jtpl.Template;

/**
 * Template-Class for a TourOrPoi-Detailpage in "Condition"-Style
 */
public class ConditionTemplate extends DetailedTourOrPoiTemplate {

    public ConditionTemplate(Context ctx) {
        super(ctx);
    }

    @Override
    protected String getTemplateFilename() {
        return "conditionTemplate.html";
    }

    @Override
    protected void assignData(Template template, DetailedTourOrPoi currentObjectData) {
        // Each helper assigns and parses its own blocks, so this sequence fixes the order in which
        // the page sections are filled.
        assignTitle(currentObjectData, template);
        assignDescriptionBlock(currentObjectData, template);
        assignWeatherBlock(currentObjectData, template);
        assignConditionOptionsBlock(currentObjectData, template);
        assignAuthorBlock(currentObjectData, template);
        assignRelatedObjects(currentObjectData, template);
    }

    /**
     * Assigns Basic Information, e.g. Title, Image and quickfacts
     */
    private void assignTitle(DetailedTourOrPoi currentObjectData, Template template) {
        assignTitleWithAltitude(currentObjectData, template);

        // preview image
        if (currentObjectData.getImageid() != null) {
            // The preview image is registered only when an image id exists, and the returned id is
            // what the template uses to refer to it; otherwise conditionPreviewImage stays
            // unassigned.
            final String htmlImageId = addThumbImage(currentObjectData.getImageid());
            template.assign("conditionPreviewImage", htmlImageId);
        }

        String distanceFromHere = currentObjectData.getDistanceString();
        template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
        template.assign("distance", distanceFromHere);

        // Category image
        if (currentObjectData.getIconName() != null) {
            final String htmlImageId = addCategoryIcon(currentObjectData);
            template.assign("imageCategoryId", htmlImageId);
            template.assign("imageCategoryColor", getCustomerColor());
        }

        // Favicon
        if (currentObjectData.getFavicon() != null) {
            final String htmlImageId = addFavicon(currentObjectData);
            template.assign("imageFaviconId", htmlImageId);
        }

        // The title block is parsed only after the preview image, distance, category icon and
        // favicon values have been assigned, so it picks up all of them.
        template.parse("title");

        // quickfacts
        boolean hasFacts = false;

        if (currentObjectData.getDayOfInspection() != null) {
            template.assign("Datum", getString(R.string.Datum));
            template.assign("dayOfInspection", DateParser.getReadableDateString(currentObjectData.getDayOfInspection()));
            template.parse("quickfacts.dayOfInspection");
            hasFacts = true;
        }

        if (currentObjectData.getPhone() != null) {
            template.assign("phone", currentObjectData.getPhone());
            template.assign("phoneLink", currentObjectData.getPhoneHref());
            template.parse("quickfacts.phone");
            hasFacts = true;
        }

        if (hasFacts) {
            template.parse("quickfacts");
        }

        // short description
        if (currentObjectData.getShortText() != null) {
            template.assign("shorttext", currentObjectData.getShortText());
            template.parse("shorttext");
        }
    }

    /**
     * Assigns the Condition description Block, includes Risks, description and weather condition
     */
    private void assignDescriptionBlock(DetailedTourOrPoi currentObjectData, Template template) {
        template.assign("Aktuelle_Bedingung", getString(R.string.Aktuelle_Bedingung));
        template.assign("Beschreibung", getString(R.string.Beschreibung));

        // risks
        String riskDescription = currentObjectData.getRiskDescription();
        if (riskDescription != null) {
            template.assign("Aktuelle_Gefahren", getString(R.string.Aktuelle_Gefahren));
            // Risk and weather texts are HTML-encoded, but the description and short text are
            // inserted as they are.
            template.assign("riskDescription", TextUtils.htmlEncode(riskDescription));
            template.parse("riskDescription");
        }

        // description
        String description = currentObjectData.getLongText();
        // Falls back to the short text when the long text is null or empty; if that is null too,
        // the description block is skipped, while an empty short text still produces an empty
        // block.
        if (description == null || description.length() == 0) {
            description = currentObjectData.getShortText();
        }
        if (description != null) {
            // Sets the same label value as the assignment at the top of this method.
            template.assign("Beschreibung", getString(R.string.Beschreibung));
            template.assign("description", description);
            template.parse("description");
        }

        // weather condition
        String weather = currentObjectData.getWeatherDescription();
        if (weather != null) {
            template.assign("Wetter_Bedingung", getString(R.string.Wetter));
            template.assign("weather", TextUtils.htmlEncode(weather));
            template.parse("conditionWeather");
        }
    }

    /**
     * Assigns the Options in the Condition Detail view, includes Share with friends and delete condition
     */
    private void assignConditionOptionsBlock(DetailedTourOrPoi currentObjectData, Template template) {
        if (AppProperties.shareWithFriends()) {
            //Add 'share with friends' option
            template.assign("Mit_Freunden_teilen", getString(R.string.Mit_Freunden_teilen));
            template.assign("sharingLink", "showsharingoptions://".concat(currentObjectData.getType()).concat("/").concat(currentObjectData.getId()));
            template.parse("shareWithFriends");
        }

        // The delete option appears only when the community feature is on, a user is logged in,
        // and that user's id equals the object's author id.
        if (AppProperties.hasCommunity() && UserData.userLoggedIn() && UserData.getUserId() == currentObjectData.getAuthorId()) {
            //Add 'delete condition' option
            template.assign("Aktuelle_Bedingung_loeschen", getString(R.string.Aktuelle_Bedingung_loeschen));
            template.assign("deleteobjectLink", "deleteobject://".concat(currentObjectData.getId()));
            template.parse("mycondition");
        }
    }

    /**
     *  Assigns objects that lie in the area of the requested Condition
     */
    private void assignRelatedObjects(DetailedTourOrPoi currentObjectData, Template template) {
        // A null or empty list skips the section; otherwise the size is turned into a string, for
        // example "3", and shown next to the rendered list.
        if(currentObjectData.getRelatedObjects() != null && currentObjectData.getRelatedObjects().size() > 0){
            template.assign("In_der_Naehe", getString(R.string.In_der_Naehe));
            template.assign("relatedObjectsCount", currentObjectData.getRelatedObjects().size()+"");
            template.assign("relatedOOI", additionalToursToHtml(currentObjectData.getRelatedObjects()));
            template.parse("relatedOOI");
        }
    }
}
