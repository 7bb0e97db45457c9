/*
 * Builds and handles the options menu of a tour or point-of-interest details screen.
 * onPrepareOptionsMenu decides which entries are visible, checked or enabled, using the shown
 * object's data, app settings, the last known location and the favorites manager.
 * onOptionsItemSelected maps the chosen entry to an action: an external map, dialer, mail or
 * contacts intent, a favorites change, sharing, export, or another screen of the app. Each
 * favorites toggle updates the manager, stores a refresh result for the calling activity and
 * invalidates the menu, so the next prepare pass shows the new checked and enabled states.
 */
package de.mirorix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.TourPlanningActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.AppProperties;
import de.mirorix.community.ConditionActivity;
import de.mirorix.location.LocationManagement;
import de.mirorix.objects.Address;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routeguidance.RouteGuidance;
import de.mirorix.routing.Routing;
import de.mirorix.saveoffline.OfflineSaving;
import de.mirorix.share.SharingController;
import de.mirorix.tracking.TrackingTabActivity;

public abstract class DetailsMenuHelper
{
  public static void onPrepareOptionsMenu(final Activity activity, final DetailedTourOrPoi currentObjectData, Menu menu)
  {
    // An empty menu means nothing has been inflated yet; every findItem below expects its id to
    // exist in the inflated menu.
    if (menu.size() > 0)
    {
      // Route planning needs both ends: the device's last known position as start and the object's
      // location as destination, matching the map request built in onOptionsItemSelected.
      menu.findItem(R.id.details_menu_anfahrt_planen).setVisible(
          LocationManagement.instance().hasLastKnownLocation() && currentObjectData.hasGeolocation());
      menu.findItem(R.id.details_menu_anfahrt_mit_google_navigation)
          .setVisible(currentObjectData.hasGeolocation());
      menu.findItem(R.id.details_menu_navigation_starten).setVisible(
          AppProperties.includeNavigation() && currentObjectData.isTour() && currentObjectData.hasGeometry());
      final FavoritesAccess.IFavoritesManager fManager = FavoritesAccess.getManager(activity);
      menu.findItem(R.id.details_menu_zum_merkzettel_hinzufuegen)
          .setVisible(currentObjectData.getId() != null)
          .setTitle(FavoritesAccess.addToMemosResId()).setChecked(fManager.isInMemos(currentObjectData))
          .setEnabled(!fManager.isInDone(currentObjectData) && !fManager.isInTodo(currentObjectData));

      menu.findItem(R.id.details_menu_moechte_ich_noch_machen)
          .setVisible(fManager.hasTodoCategory() && currentObjectData.getId() != null)
          .setChecked(fManager.isInTodo(currentObjectData));

      menu.findItem(R.id.details_menu_habe_ich_schon_gemacht)
          .setVisible(fManager.hasDoneCategory() && currentObjectData.getId() != null)
          .setChecked(fManager.isInDone(currentObjectData));
      menu.findItem(R.id.details_menu_offline_speichern)
          .setVisible(
              AppProperties.getOfflineSettings().offlineSavingEnabled() && currentObjectData.hasGeolocation());
      // A phone value of "/" counts as no number, the same placeholder the address-book action
      // skips.
      menu.findItem(R.id.details_menu_anrufen).setVisible(
          currentObjectData.getPhone() != null && !currentObjectData.getPhone().equals("/"));
      menu.findItem(R.id.details_menu_email_schreiben).setVisible(currentObjectData.getEmail() != null);
      // Any one of phone, email, fax or address is enough, because the address-book handler leaves
      // out each field that is missing.
      menu.findItem(R.id.details_menu_zum_adressbuch_hinzufuegen).setVisible(
          currentObjectData.getPhone() != null || currentObjectData.getEmail() != null
              || currentObjectData.getFax() != null || currentObjectData.getAddress() != null);
      menu.findItem(R.id.details_menu_tour_bearbeiten).setVisible(
          currentObjectData.isOfType(DetailedTourOrPoiType.routingTour));
      menu
          .findItem(R.id.details_menu_per_email_verschicken)
          .setVisible(
              currentObjectData.isTour() && currentObjectData.hasGeolocation());
      // A latitude or longitude of exactly 0 is treated as no position.
      menu
          .findItem(R.id.details_menu_als_vorlage_verwenden)
          .setVisible(currentObjectData.getLatitude() != 0 && currentObjectData.getLongitude() != 0 &&
              currentObjectData.isTour() && AppProperties.hasTrackRecorder());
      menu.findItem(R.id.details_menu_mit_freunden_teilen).setVisible(
          AppProperties.shareWithFriends() && !currentObjectData.isOwnContent());
      menu.findItem(R.id.details_menu_aktuelle_bedingung_anlegen).setVisible(
          AppProperties.canCreateConditions() && currentObjectData.supportsConditions());

      // Export is offered only from API level 11 upward and only for objects of the plain tour
      // type.
      menu.findItem(R.id.details_menu_export).setVisible(
          Build.VERSION.SDK_INT >= 11 && currentObjectData.isOfType(DetailedTourOrPoiType.tour));

    }
  }

  /**
   * Returns true when the item id is handled here; unknown ids, a missing phone or email, and a
   * failed email share return false so the caller can handle the item itself.
   */
  public static boolean onOptionsItemSelected(final SherlockFragmentActivity activity,
      final DetailedTourOrPoi currentObjectData, MenuItem menuItem)
  {
    final FavoritesAccess.IFavoritesManager fManager = FavoritesAccess.getManager(activity);

    if (menuItem.getItemId() == R.id.details_menu_anfahrt_planen)
    {
      // The prepare step shows this item only when a last known location exists; this branch reads
      // it without a null check.
      Location currentPosition = LocationManagement.instance().getLastKnownLocation();
      // The start is written as latitude,longitude in saddr and the object's navigation location
      // in daddr; the chooser lets the user pick any app that handles the view intent.
      final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
          Uri.parse("http://maps.google.com/maps?&saddr=" + currentPosition.getLatitude() + ","
              + currentPosition.getLongitude() + "&daddr="
              + currentObjectData.getLocationForNavigation()));
      activity.startActivity(Intent.createChooser(intent,
          activity.getString(R.string.Anfahrt_planen_mit___)));

      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_anfahrt_mit_google_navigation)
    {
      // Without an app for the navigation scheme, the launch throws ActivityNotFoundException;
      // catching it shows a toast instead of ending the activity.
      try
      {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse("google.navigation:q=" + currentObjectData.getLocationForNavigation()));
        activity.startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
        Toast.makeText(
            activity,
            R.string.Google_Navigation_konnte_nicht_gefunden_werden_auf_ihrem_Geraet_,
            Toast.LENGTH_LONG).show();
      }

      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_navigation_starten)
    {
      RouteGuidance.start(activity, currentObjectData);
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_zum_merkzettel_hinzufuegen)
    {
      // The check state is flipped first and then read, so the new state decides between add and
      // remove; the refresh and toast follow only when the manager reports a change.
      menuItem.setChecked(!menuItem.isChecked());
      if (menuItem.isChecked())
      {
        if (fManager.addToMemo(currentObjectData))
        {
          forceRefreshOnCallingActivity(activity);
          Toast.makeText(activity, FavoritesAccess.addedToMemosResId(),
              Toast.LENGTH_SHORT).show();
        }
      }
      else
      {
        if (fManager.removeFromMemo(currentObjectData))
        {
          forceRefreshOnCallingActivity(activity);
          Toast.makeText(activity, FavoritesAccess.removedFromMemosResId(), Toast.LENGTH_SHORT).show();
        }
      }
      activity.supportInvalidateOptionsMenu();
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_moechte_ich_noch_machen)
    {
      // Same flip-then-read toggle as the memo entry, but without a toast.
      menuItem.setChecked(!menuItem.isChecked());
      if (menuItem.isChecked())
      {
        if (fManager.addToTodo(currentObjectData))
        {
          forceRefreshOnCallingActivity(activity);
        }
      }
      else
      {
        if (fManager.removeFromTodo(currentObjectData))
        {
          forceRefreshOnCallingActivity(activity);
        }
      }
      activity.supportInvalidateOptionsMenu();
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_habe_ich_schon_gemacht)
    {
      // Same toggle again for the done list.
      menuItem.setChecked(!menuItem.isChecked());
      if (menuItem.isChecked())
      {
        if (fManager.addToDone(currentObjectData))
        {
          forceRefreshOnCallingActivity(activity);
        }
      }
      else
        if (fManager.removeFromDone(currentObjectData))
        {
          forceRefreshOnCallingActivity(activity);
        }
      activity.supportInvalidateOptionsMenu();
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_offline_speichern)
    {
      OfflineSaving.start(activity, currentObjectData.getType());
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_anrufen)
    {
      // Keeps only digits and turns each '+' into "00": "+49 (89) 12-34" becomes "0049891234".
      StringBuffer phone1 = new StringBuffer("");

      String phone = currentObjectData.getPhone();

      if (phone == null)
      {
        // Reached only if the item was shown although the number is missing; the prepare step
        // normally hides it then.
        return false;
      }

      for (int i = 0; i < phone.length(); i++)
      {
        if (phone.charAt(i) == '+')
        {
          phone1.append("00");
        }
        if (Character.isDigit(phone.charAt(i)))
        {
          phone1.append(phone.charAt(i));
        }
      }

      final Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + phone1.toString()));
      activity.startActivity(intentPhone);
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_email_schreiben)
    {
      final String email = currentObjectData.getEmail();
      if (email == null)
      {
        return false;
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      // Only the recipient is filled in; the chooser lists the apps that accept this send intent.
      intent.setType("plain/text");
      intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
      activity
          .startActivity(Intent.createChooser(intent, activity.getString(R.string.E_mail_schreiben_mit___)));
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_zum_adressbuch_hinzufuegen)
    {
      // Each contact field is added to the insert intent only when non-empty, so missing data
      // leaves that part of the contacts form blank.
      final String name = currentObjectData.getTitle();

      StringBuffer phone1 = new StringBuffer();

      String phone = currentObjectData.getPhone();

      if (phone != null && !phone.equals("/"))
      {
        for (int i = 0; i < phone.length(); i++)
        {
          if (phone.charAt(i) == '+')
          {
            phone1.append("00");
          }
          if (Character.isDigit(phone.charAt(i)))
          {
            phone1.append(phone.charAt(i));
          }
        }
      }
      else
      {
        // An empty string instead of null lets the fax step below call contains on phone safely.
        phone = "";
      }

      StringBuffer fax1 = new StringBuffer("");
      String fax = null;

      if ((fax = currentObjectData.getFax()) != null && !fax.equals("/"))
      {

        // A fax starting with "/" reuses the phone's prefix before its first '/': phone "089/123"
        // and fax "/456" give "089/456", which normalises to "089456".
        if (fax.startsWith("/") && phone.contains("/"))
          fax = (phone.substring(0, phone.indexOf('/')) + fax);

        for (int i = 0; i < fax.length(); i++)
        {
          if (fax.charAt(i) == '+')
          {
            fax1.append("00");
          }

          if (Character.isDigit(fax.charAt(i)))
          {
            fax1.append(fax.charAt(i));
          }
        }
      }

      String email = null;
      if ((email = currentObjectData.getEmail()) == null)
      {
        email = "";
      }

      // Joins street with house number, then zipcode, then city, skipping null or empty parts;
      // trim removes the trailing space, e.g. street "Hauptstr", number "5", zip "80331", no city
      // gives "Hauptstr 5 80331".
      String postal = new String();
      Address address = currentObjectData.getAddress();
      if (address != null)
      {
        String street = address.getStreet();
        String city = address.getTown();
        String zipcode = address.getZipcode();

        if (street != null && street.length() > 0)
        {
          String houseNumber = address.getHousenumber();
          if (houseNumber != null && houseNumber.length() > 0)
          {
            street = street.concat(" " + houseNumber);
          }
          postal = postal.concat(street + " ");
        }
        if (zipcode != null && zipcode.length() > 0)
        {
          postal = postal.concat(zipcode + " ");
        }
        if (city != null && city.length() > 0)
        {
          postal = postal.concat(city);
        }
      }
      postal = postal.trim();

      // Phone, fax, postal address and email are all stored with work types.
      Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
      intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
      if (phone1.length() > 0)
      {
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone1.toString());
      }
      if (fax1.length() > 0)
      {
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, fax1.toString());
      }
      if (postal.length() > 0)
      {
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, postal);
      }
      if (email != null && email.length() > 0)
      {
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
            ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
      }
      activity.startActivity(intent);
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_tour_bearbeiten)
    {
      // The routing network and container go into static state before TourPlanningActivity starts;
      // REORDER_TO_FRONT brings an existing planning screen forward, and this details screen then
      // finishes.
      Intent intent = new Intent(activity, TourPlanningActivity.class);
      Routing.setSelectedRoutingNetwork(currentObjectData.getRoutingNetwork());
      RoutingContainer.initInstance(currentObjectData.getRoutingContainer());
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(intent);
      activity.finish();
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_per_email_verschicken)
    {
      // The tracking screen's object data is updated before the email is built; shareByEmail's
      // result becomes this method's return value.
      if (activity instanceof TrackingTabActivity)
      {
        ((TrackingTabActivity) activity).updateObjectData();
      }

      SharingController sharer = new SharingController(activity);
      return sharer.shareByEmail(currentObjectData);
    }
    else if (menuItem.getItemId() == R.id.details_menu_als_vorlage_verwenden)
    {
      Intent intent = new Intent(activity, TrackingTabActivity.class);
      // The object's geometry goes under the key "geometryTemplate" to seed a new recording.
      intent.putExtra("geometryTemplate", currentObjectData.getGeometry());
      activity.startActivity(intent);
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_mit_freunden_teilen)
    {
      SharingController sharingController = new SharingController(activity);
      sharingController.share(currentObjectData);
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_aktuelle_bedingung_anlegen)
    {
      Intent newConditionIntent = new Intent(activity, ConditionActivity.class);
      newConditionIntent.putExtra("RELATED_OBJECT", currentObjectData.getId());
      // The result comes back to this activity's onActivityResult under NEW_CONDITION_REQUEST.
      activity.startActivityForResult(newConditionIntent, AppProperties.NEW_CONDITION_REQUEST);
      return true;
    }
    else if (menuItem.getItemId() == R.id.details_menu_export)
    {
      SharingController sharingController = new SharingController(activity);
      sharingController.createPdf(currentObjectData);
      return true;
    }

    return false;
  }

  /**
   * Sets RESULT_OK with FORCE_REFRESH true as this activity's result; it reaches the starter only
   * when this activity finishes and was started for a result. Later calls set the same value
   * again.
   */
  private static void forceRefreshOnCallingActivity(Activity activity)
  {
    final Intent intent = new Intent();
    intent.putExtra("FORCE_REFRESH", true);
    activity.setResult(Activity.RESULT_OK, intent);
  }
}
