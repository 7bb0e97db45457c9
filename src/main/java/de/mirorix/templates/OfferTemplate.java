/*
 * Fills the offer detail page from offerTemplate.html with the data of one DetailedTourOrPoi.
 * assignData runs the sections in a fixed order: first the title area with image, distance, icons,
 * phone quickfact and short text; then the description and the offer's price, duration, offerer,
 * booking, terms and services; then the inherited options and author blocks; and last the nearby
 * objects. Each section assigns its variables and then parses the block that uses them, and a
 * block whose data is missing is skipped.
 */
package de.mirorix.templates;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Offer;

import net.sourceforge.jtpl.Template;

public class OfferTemplate extends DetailedTourOrPoiTemplate
{
	public OfferTemplate(Context context)
	{
		super(context);
	}

	@Override
	protected String getTemplateFilename()
	{
		return "offerTemplate.html";
	}

	@Override
	protected void assignData(Template template, DetailedTourOrPoi data)
	{
		assignTitle(data, template);
		assignOfferBlock(data, template);
		assignOptionsBlock(data, template);
		assignAuthorBlock(data, template);
		assignRelatedObjects(data, template);
	}

	// Title
	private void assignTitle(DetailedTourOrPoi data, Template template)
	{
		assignTitleWithAltitude(data, template);
		
		// image
		if (data.getImageid() != null)
		{
			String htmlId = addThumbImage(data.getImageid());
			template.assign("offerPreviewImage", htmlId);
		}

		// distance
		String distance = data.getDistanceString();
		template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		template.assign("distance", distance);

		// category image
		if (data.getIconName() != null)
		{
			String htmlId = addCategoryIcon(data);
			template.assign("imageCategoryId", htmlId);
			template.assign("imageCategoryColor", getCustomerColor());
		}

		// provider image
		if (data.getFavicon() != null)
		{
			String htmlId = addFavicon(data);
			template.assign("imageFaviconId", htmlId);
		}

		template.parse("title");

		// Records whether any quickfact sub-block was parsed. The parent quickfacts block is
		// parsed only then, and only after its sub-block, so that it contains it. Here only the
		// phone can set the flag, so an offer without a phone leaves out the whole quickfacts
		// area.
		boolean parseQuickfacts = false;

		// quickfacts
		if (data.getPhone() != null)
		{
			template.assign("phone", data.getPhone());
			template.assign("phoneLink", data.getPhoneHref());
			template.parse("quickfacts.phone");
			parseQuickfacts = true;
		}

		if (parseQuickfacts)
		{
			template.parse("quickfacts");
		}

		// shorttext
		if (data.getShortText() != null)
		{
			template.assign("shorttext", data.getShortText());
			template.parse("shorttext");
		}
	}

	// Offer infos
	private void assignOfferBlock(DetailedTourOrPoi data, Template template)
	{
		template.assign("Beschreibung", getString(R.string.Beschreibung));
		
		String description = data.getLongText();
		// The long text wins, and a null or empty long text falls back to the short text. For
		// example, a long text "" with a short text "Guided walk" shows "Guided walk". If both are
		// null, the description block is skipped.
		if (description == null || description.length() == 0)
		{
			description = data.getShortText();
		}

		if (description != null)
		{
			template.assign("descriptionText", description);
			template.parse("description");
		}
		
		// Every block below depends on the offer, so a null offer leaves the page with only the
		// description in this section.
		Offer offer = data.getOffer();
		if (offer != null)
		{
			// price
			if (offer.hasPriceText())
			{
				template.assign("Preis", getString(R.string.Preis));
				template.assign("ab", getString(R.string.ab));
				template.assign("priceText", offer.getPriceText());
				template.parse("price");
			}

			// duration
			if (offer.hasDuration())
			{
				template.assign("Dauer", getString(R.string.Dauer));
				template.assign("durationText", offer.getDurationText());
				template.parse("duration");
			}

			// offerer
			if (offer.hasOfferer())
			{
				template.assign("Anbieter", getString(R.string.Anbieter));
				template.assign("offererName", offer.getOffererName());
				// The offerer ID is an int and is turned into a string because template values are
				// strings.
				template.assign("offererId", Integer.toString(offer.getOffererId()));
				template.parse("offerer");
			}

			// openbooking
			if (offer.showBookingLink())
			{
				template.assign("Buchen", getString(R.string.Buchen));
				template.assign("openbookingLink", "openbookingurl://".concat(offer.getBookingLink()));
				template.parse("booking");
			}

			// terms
			if (offer.hasTerms())
			{
				template.assign("Bedingungen", getString(R.string.Bedingungen));
				template.assign("termsText", offer.getTerms());
				template.parse("terms");
			}

			// services
			if (offer.hasServices())
			{
				template.assign("Dienstleistungen", getString(R.string.Dienstleistungen));
				template.assign("servicesText", offer.getServices());
				template.parse("services");
			}
		}
	}

	// RelatedObjects
	private void assignRelatedObjects(DetailedTourOrPoi data, Template template)
	{
		// A null list and an empty list both omit the whole nearby section. The count is turned
		// into a string by concatenation, so three objects give "3".
		if (data.getRelatedObjects() != null && data.getRelatedObjects().size() > 0)
		{
			template.assign("In_der_Naehe", getString(R.string.In_der_Naehe));
			template.assign("relatedObjectsCount", "" + data.getRelatedObjects().size());
			template.assign("relatedOOI", additionalToursToHtml(data.getRelatedObjects()));
			template.parse("relatedOOI");
		}
	}
}
