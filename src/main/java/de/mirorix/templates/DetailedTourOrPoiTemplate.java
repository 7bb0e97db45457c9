/*
 * Base class for detail pages of tours and points of interest that fill a jtpl Template with
 * blocks for the title, options, weather, author and conditions. It also renders lists of related
 * entries and conditions as HTML built from format strings. Subclasses call the protected assign
 * methods while filling their template; each assigns variables and then parses its named block, so
 * sub-blocks are parsed before the block that encloses them. shouldUpdateContent keeps counts and
 * an offline flag from the last data it saw, so a page redraws when conditions, comments or
 * offline state change.
 */
package de.mirorix.templates;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.location.LocationUtils;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.Source;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.TimeFormat;

import java.util.ArrayList;

import net.sourceforge.jtpl.Template;

public abstract class DetailedTourOrPoiTemplate extends TemplateBaseWithImages<DetailedTourOrPoi> {
    /**
     * Card for one condition; its twelve %s slots are filled by conditionToHtml in order: type and
     * id for the link, image id and default image, id for the category icon, background colour, id
     * for the favicon, title, text colour, description, distance and inspection date.
     */
    private static final String CONDITION_TEMPLATE_STRING =
            "<a href=\"showobject://%s/%s\"><div class=\"block\"><div style=\"overflow: auto; padding: 5px 0px 0px 0px;\"><img id=\"image%s\" src=\"%s\" class=\"titelbild\" /><div class=\"tourenicons\"><img id=\"imageCategory%s\" style=\"background-color:%s;\" src=\"\"/><br /><img id=\"imageFavicon%s\" src=\"\"/><br /></div><h4 style=\"margin-top: 0; margin-bottom: 0;\">%s</h4><p style=\"color:%s\">%s</p><div class=\"quickfacts\">%s</div><div class=\"quickfacts\">%s</div></div></div></a><hr />";
    /**
     * Card for one tour or POI with ten %s slots, filled by tourOrPoiToHtml in order; unlike the
     * condition card it has an extra top-icon image and a single quickfacts line, which may itself
     * contain a br tag.
     */
    private static final String TOURORPOI_TEMPLATE_STRING =
            "<a href=\"showobject://%s/%s\"><div class=\"block\"><div style=\"overflow: auto; padding: 5px 0px 0px 0px;\"><img id=\"image%s\" src=\"%s\" class=\"titelbild\" /><div class=\"tourenicons\"><img id=\"imageCategory%s\" style=\"background-color:%s;\" src=\"\"/><br /><img src=\"%s\"/><br /><img id=\"imageFavicon%s\" src=\"\"/><br /></div><h4 style=\"margin-top: 0; margin-bottom: 0;\">%s</h4><div class=\"quickfacts\">%s</div></div></div></a><hr />";

    /**
     * Number of condition ids, comments and offline flag from the last data passed to
     * shouldUpdateContent; they start at zero and false, so the first data with any of these set
     * counts as a change.
     */
    private int mConditionsCount;
    private int mCommentsCount;
    private boolean mIsSavedOffline;
    private String mCustomerColor;

    public DetailedTourOrPoiTemplate(Context ctx) {
        super(ctx);
        // Formats the resource colour as hex and drops the first two digits, the alpha byte; for
        // example 0xFF336699 becomes "FF336699" and then "336699", which the cards put after a
        // '#'.
        mCustomerColor = String.format("%X", ctx.getResources().getColor(R.color.customer_color)).substring(2);
        mConditionsCount = 0;
        mCommentsCount = 0;
        mIsSavedOffline = false;
    }

    @Override
    protected boolean shouldUpdateContent(DetailedTourOrPoi newData) {
        // Every check below runs and updates its counter even once another has set the flag, so
        // the stored values always match the newest data.
        boolean didSetDirty = false;
        if (newData.hasConditionIds()) {
            if (newData.getConditionIds().size() != mConditionsCount) {
                mConditionsCount = newData.getConditionIds().size();
                didSetDirty = true;
            }
        } else {
            // Data without condition ids counts as zero; going from, say, 2 conditions to none
            // resets the count and forces a redraw.
            if (mConditionsCount > 0) {
                mConditionsCount = 0;
                didSetDirty = true;
            }
        }

        if (newData.hasComments()) {
            if (newData.getComments().size() != mCommentsCount) {
                mCommentsCount = newData.getComments().size();
                didSetDirty = true;
            }
        } else {
            if (mCommentsCount > 0) {
                mCommentsCount = 0;
                didSetDirty = true;
            }
        }

        if (mIsSavedOffline != newData.isSavedOffline()) {
            mIsSavedOffline = newData.isSavedOffline();
            didSetDirty = true;
        }

        // Only when none of the tracked values changed does the base class decide.
        return (didSetDirty ? true : super.shouldUpdateContent(newData));
    }

    protected void assignHeaderTitle(DetailedTourOrPoi currentObjectData, Template template) {
        template.assign("title", htmlEncode(currentObjectData.getTitle()));
    }

    /**
     * Produces "Title (1200 m)" for an altitude of 1200; with altitude 0 and no ski-resort range
     * the value is the title plus a trailing space.
     */
    protected void assignTitleWithAltitude(DetailedTourOrPoi currentObjectData, Template template) {
        assignHeaderTitle(currentObjectData, template);

        final String title = currentObjectData.getTitle();
        String altitude = "";

        if (currentObjectData.getAltitude() != 0) {
            altitude = "(" + Integer.toString(currentObjectData.getAltitude()) + " m)";
        }

        // For a ski resort with base 800 and top 2000 the range "(800 - 2000 m)" replaces the
        // single altitude; if either bound is zero or there is no Skiresort object, the single
        // altitude stays.
        if (currentObjectData.isOfType(DetailedTourOrPoiType.skiresort)) {
            Skiresort skiresort = currentObjectData.getSkiresort();

            if (skiresort != null) {
                int altitudeBottom = skiresort.getAltitudeBase();
                int altitudeTop = skiresort.getAltitudeTop();

                if (altitudeBottom > 0 && altitudeTop > 0) {
                    altitude = "(" + Integer.toString(altitudeBottom) + " - " + Integer.toString(altitudeTop) + " m)";
                }
            }
        }

        // The title and altitude are joined first and HTML-encoded together, unlike the plain
        // "title" set by assignHeaderTitle.
        template.assign("titleWithAltitude", TextUtils.htmlEncode(title + " " + altitude));
    }

    protected void assignPlaceForMediaPlayer(DetailedTourOrPoi currentObjectData, Template template) {
        // && binds tighter than ||, so space is reserved when audio is enabled and present, or
        // video is enabled and present.
        if (AppProperties.includeAudioGuide() && currentObjectData.getAudio() != null
                || AppProperties.includeVideoGuide() && currentObjectData.getVideo() != null) {

            template.parse("extraSpaceForMediaPlayer");
        }
    }

    /**
     * Each option is added only when its app-wide switch is on, and for comments and conditions
     * only when the object supports them. String.concat throws on a null argument, so the category
     * id, type and id used in the links must be non-null.
     */
    protected void assignOptionsBlock(DetailedTourOrPoi currentObjectData, Template template) {

        if (AppProperties.hasCommunity() && currentObjectData.supportsComments()) {
            //Add 'rate, comment or add a photo' option
            template.assign("Bewerten_Kommentieren_Foto", getString(R.string.Bewerten_Kommentieren_Foto));
            // Comment links carry the category id, while the sharing link below carries the type
            // and the condition and feedback links carry only the id.
            template.assign("addcommentLink", "addcomment://".concat(currentObjectData.getCategoryid()).concat("/").concat(currentObjectData.getId()));
            template.parse("addcomment");
        }

        // share with friends
        if (AppProperties.shareWithFriends()) {
            //Add 'share with friends' option
            template.assign("Mit_Freunden_teilen", getString(R.string.Mit_Freunden_teilen));
            template.assign("sharingLink", "showsharingoptions://".concat(currentObjectData.getType()).concat("/").concat(currentObjectData.getId()));
            template.parse("shareWithFriends");
        }

        if (AppProperties.canCreateConditions() && currentObjectData.supportsConditions()) {
            //Add 'add condition' option
            template.assign("Aktuelle_Bedingung_anlegen", getString(R.string.Aktuelle_Bedingung_anlegen));
            template.assign("addconditionLink", "addcondition://".concat(currentObjectData.getId()));
            template.parse("addcondition");
        }

        if (AppProperties.hasShortcomingsDetective()) {
            //Add 'send feedback' option
            template.assign("Feedback_an_das_Wegemanagement", AppProperties.getShortcomingsDetectiveTitle());
            template.assign("sendfeedbackLink", "sendfeedback://".concat(currentObjectData.getId()));
            template.parse("sendfeedback");
        }
    }

    protected void assignWeatherBlock(DetailedTourOrPoi currentObjectData, Template template) {
        Weather weather = currentObjectData.getWeather();
        if (weather != null && weather.isValid()) {
            template.assign("Wetter", getString(R.string.Wetter));
            template.assign("objectId", currentObjectData.getId());
            // The fullscreen weather link is parsed only on API level 14 or higher; older devices
            // get the block without it.
            if(Build.VERSION.SDK_INT >= 14){
                template.parse("weather.fullscreenLink");
            }

            if (weather.hasImage()) {
                template.assign("weatherImageString", weather.getImageString());
                template.parse("weather.image");
            }

            if (weather.hasForecast()) {
                template.assign("forecast", weather.getForecast());
                template.parse("weather.forecast");
            }

            template.assign("maxTemp", weather.getMaxTemperature());
            template.assign("minTemp", weather.getMinTemperature());
            template.assign("powered_by_MetGIS", getString(R.string.powered_by_MetGIS));
            // Parsed last, so the image and forecast sub-blocks parsed above are included.
            template.parse("weather");
        }
    }

    protected void assignAuthorBlock(DetailedTourOrPoi currentObjectData, Template template) {
        if (currentObjectData.hasAuthorData()) {
            //Add Author Information
            template.assign("Autor", getString(R.string.Autor));
            // A missing author name gives an empty value rather than the block being skipped.
            template.assign("author", currentObjectData.getMeta().getAuthor() != null ? TextUtils.htmlEncode(currentObjectData.getMeta().getAuthor()) : "");

            if (currentObjectData.getMeta().getAuthorFull() != null && currentObjectData.getMeta().getAuthorFull().getProfileImageId() != null) {
                final String htmlImageId = addThumbImage(currentObjectData.getMeta().getAuthorFull().getProfileImageId());
                template.assign("authorImage", htmlImageId);
                template.parse("author.authorImage");
            }

            Source source = currentObjectData.getMeta().getSource();
            if (source != null) {
                // The source text falls back to the URL when there is no name; with neither, the
                // whole source sub-block is left out.
                String sourceText = source.getName();

                if (sourceText == null) {
                    sourceText = source.getUrl();
                }

                if (sourceText != null) {
                    template.assign("source", TextUtils.htmlEncode(sourceText));

                    if (source.getUrl() != null) {
                        template.assign("sourceLink", TextUtils.htmlEncode(source.getUrl()));
                        template.parse("author.source.sourceLink");
                    }

                    if (source.getLogo() != null && source.getLogo().isLogo() && source.getLogo().getId() != null) {
                        // With no URL the icon gets an empty attribute instead of an href, so the
                        // logo is shown without a link.
                        template.assign("iconSourceLink",
                                source.getUrl() != null ? "href=\"" + TextUtils.htmlEncode(source.getUrl()) + "\"" : "");

                        final String htmlLogoId = addSourceIcon(source.getLogo().getId());
                        template.assign("iconSourceId", htmlLogoId);
                        template.parse("author.source.sourceIcon");
                    }

                    // The link and icon sub-blocks must be parsed before this, and this before
                    // "author".
                    template.parse("author.source");
                }
            }

            template.parse("author");
        }
    }

    protected void assignConditions(DetailedTourOrPoi currentObjectData, Template template) {
        if (AppProperties.hasConditions() && currentObjectData.hasValidConditions()) {
            //Add 'conditions' Section
            ArrayList<TourOrPoi> conditions = currentObjectData.getValidConditions();
            template.assign("conditions", conditionsToHtml(conditions));
            template.assign("Aktuelle_Bedingungen", getString(R.string.Aktuelle_Bedingungen));
            template.assign("conditionsCount", Integer.toString(conditions.size()));
            template.parse("conditions");
        }
    }

    protected void assignMonthAcronyms(Template template) {
        // assign monthAcronyms if the template file expects such
        template.assign("Jan", getString(R.string.Jan));
        template.assign("Feb", getString(R.string.Feb));
        template.assign("Maer", getString(R.string.Maer));
        template.assign("Apr", getString(R.string.Apr));
        template.assign("Mai", getString(R.string.Mai));
        template.assign("Jun", getString(R.string.Jun));
        template.assign("Jul", getString(R.string.Jul));
        template.assign("Aug", getString(R.string.Aug));
        template.assign("Sep", getString(R.string.Sep));
        template.assign("Okt", getString(R.string.Okt));
        template.assign("Nov", getString(R.string.Nov));
        template.assign("Dez", getString(R.string.Dez));
    }

    protected String getCustomerColor() {
        return mCustomerColor;
    }

    /**
     * Concatenates one card per entry. The cards carry img ids built from the entry's image id and
     * id, and the image id, icon and favicon are passed to the base-class helpers when present.
     */
    protected String additionalToursToHtml(ArrayList<TourOrPoi> tourOrPois) {
        StringBuilder toShow = new StringBuilder();
        for (TourOrPoi thisTour : tourOrPois) {
            toShow.append(tourOrPoiToHtml(thisTour));

            if (thisTour.getImageid() != null) {
                addThumbImage(thisTour.getImageid());
            }

            if (thisTour.getIconName() != null) {
                addCategoryIcon(thisTour);
            }

            if (thisTour.getFavicon() != null) {
                addFavicon(thisTour);
            }
        }

        return toShow.toString();
    }

    /**
     * Same as additionalToursToHtml, but uses the condition card layout.
     */
    protected String conditionsToHtml(ArrayList<TourOrPoi> tourOrPois) {
        StringBuilder toShow = new StringBuilder();
        for (TourOrPoi thisTour : tourOrPois) {
            toShow.append(conditionToHtml(thisTour));

            if (thisTour.getImageid() != null) {
                addThumbImage(thisTour.getImageid());
            }

            if (thisTour.getIconName() != null) {
                addCategoryIcon(thisTour);
            }

            if (thisTour.getFavicon() != null) {
                addFavicon(thisTour);
            }
        }

        return toShow.toString();
    }

    /**
     * Joins the non-empty parts with " | "; for example length "5 km", empty time and difficulty
     * "mittel" give "5 km | mittel", and a POI gives "". The readable length and difficulty must
     * not be null, since equals is called on them.
     */
    private static String getTourDetailsString(TourOrPoi tourOrPoi) {
        String result = "";

        if (!tourOrPoi.isTour()) {
            return result;
        }

        String length = tourOrPoi.getReadableLength();
        String time = TimeFormat.format(TimeFormat.Format.HH_MM_h, tourOrPoi.getTime());
        String difficulty = tourOrPoi.getReadableDifficulty();

        // The separator is added only when an earlier part is present, so the result never starts
        // with " | ".
        if (!length.equals("")) {

            result = result.concat(length);
        }

        if (!time.equals("")) {
            if (length.equals("")) {
                result = result.concat(time);
            } else {
                result = result.concat(" | " + time);
            }
        }

        if (!difficulty.equals("")) {
            if (length.equals("") && time.equals("")) {
                result = result.concat(difficulty);
            } else {
                result = result.concat(" | " + difficulty);
            }
        }

        return result;
    }

    private String tourOrPoiToHtml(TourOrPoi tourOrPoi) {
        // The title is shortened before encoding, so the 50-character limit counts raw characters,
        // not entities.
        String title = TextUtils.htmlEncode(cutLength(tourOrPoi.getTitle()));
        String bottomLine = getString(R.string.Entfernung__) + " " + LocationUtils.getReadableDistanceFromCurrentLocation(tourOrPoi);
        String defaultImagePath;

        if (tourOrPoi.isTour()) {
            // Tours get their details line above the distance; the result is inserted unencoded
            // because it contains the br tag.
            bottomLine = getTourDetailsString(tourOrPoi) + "<br />" + bottomLine;

            defaultImagePath = "file:///android_asset/tour_default.png";
        } else {
            defaultImagePath = "file:///android_asset/poi_default.png";
        }

        String iconTop = "";

        // The top icon's src stays empty for entries not marked top.
        if (tourOrPoi.isTop()) {
            iconTop = "file:///android_asset/icon_top.png";
        }

        // Argument order must match the ten %s slots of TOURORPOI_TEMPLATE_STRING; the id fills
        // three of them.
        return String.format(TOURORPOI_TEMPLATE_STRING, tourOrPoi.getType(), tourOrPoi.getId(), tourOrPoi.getImageid(), defaultImagePath, tourOrPoi.getId(), mCustomerColor, iconTop, tourOrPoi.getId(), title, bottomLine);
    }

    private String conditionToHtml(TourOrPoi condition) {
        String defaultImagePath = "file:///android_asset/condition_default.png";
        String title = TextUtils.htmlEncode(cutLength(condition.getTitle()));
        // The text colour depends only on whether a risk description exists, even when the shown
        // text comes from a fallback.
        String textColor = condition.getRiskDescription() != null ? "#851e1e" : "#404040";
        String description = condition.getRiskDescription();
        // The description falls back from risk description to long text to weather description; if
        // all are null, cutLength turns it into an empty string.
        if (description == null) {
            description = condition.getLongText();
        }

        if (description == null) {
            description = condition.getWeatherDescription();
        }

        description = TextUtils.htmlEncode(cutLength(description));

        String distance = getString(R.string.Entfernung__) + " " + LocationUtils.getReadableDistanceFromCurrentLocation(condition);
        String inspectionDate = getString(R.string.Datum) + ": " + DateParser.getReadableDateString(condition.getDayOfInspection());

        // Twelve arguments for the twelve %s slots of CONDITION_TEMPLATE_STRING, in the same
        // order.
        return String.format(CONDITION_TEMPLATE_STRING, condition.getType(), condition.getId(), condition.getImageid(), defaultImagePath, condition.getId(), mCustomerColor, condition.getId(), title, textColor, description, distance, inspectionDate);
    }

    /**
     * Passes null through instead of encoding it, so an object without a title assigns null.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Null becomes "", and text longer than 50 characters is cut to 50 and followed by "...", so
     * results are at most 53 characters; a 60-character title keeps its first 50.
     */
    private String cutLength(String text) {
        if (text == null) {
            text = "";
        } else if (text.length() > 50) {
            text = text.substring(0, 50).concat("...");
        }

        return text;
    }
}
