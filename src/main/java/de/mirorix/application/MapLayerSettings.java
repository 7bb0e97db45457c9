/*
 * Answers which map layers are enabled by reading boolean app resources through
 * PropertyLoader.getBoolean. Each getter reads its resource on the first call, stores it in a
 * nullable Boolean field and returns that stored value afterwards, so each flag is read at most
 * once per instance. The getters do not depend on each other, with one exception:
 * activateWinterMap combines a resource flag with enableOutdoorActiveWinter. A missing resource
 * reads as false, and that false is stored like any other value.
 */
package de.mirorix.application;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

public class MapLayerSettings extends PropertyLoader implements IMapLayerSettings {

  /**
   * A null field means the resource has not been read yet. After the first getter call the field
   * holds the result for the life of this object, and the resource is never read again.
   */
  private Boolean enableOutdoorActiveSummer = null;

  private Boolean enableOutdoorActiveSummer_OSM = null;

  private Boolean enableOutdoorActiveSummer_Topo = null;

  private Boolean enableOutdoorActiveSummer_CycleWays = null;

  private Boolean enableOutdoorActiveSummer_MTB = null;

  private Boolean enableOutdoorActiveSummer_HorsebackRiding = null;

  private Boolean enableOutdoorActiveSummer_HikingWays = null;

  private Boolean enableOutdoorActiveSummer_Gradient30Degrees = null;

  private Boolean enableOutdoorActiveSummer_SwissTopo = null;

  private Boolean enableOutdoorActiveWinter = null;

  private Boolean enableOutdoorActiveWinter_OSM = null;

  private Boolean enableOutdoorActiveWinter_Gradient30Degrees = null;

  private Boolean enableOutdoorActiveWinter_Skiresorts = null;

  /**
   * enableOSMSummer and its sub-flags are separate resources, so an OSM summer sub-layer can be
   * reported enabled while enableOSMSummer itself is false.
   */
  private Boolean enableOSMSummer = null;

  private Boolean enableOSMSummer_CycleWays = null;

  private Boolean enableOSMSummer_ParcBoundaries = null;

  private Boolean enableOSMWinter = null;

  private Boolean enableSwissTopo = null;

  private Boolean enableSwissTopo_OSM = null;

  private Boolean enableSwissTopo_ParcBoundaries = null;

  private Boolean enableLimesMaps = null;

  private Boolean activateWinterMap = null;

  @Override
  public boolean enableOutdoorActiveSummer() {
    // The null check decides whether to read the resources. getBoolean returns a primitive, so
    // once this assignment runs the field is never null again.
    if (enableOutdoorActiveSummer == null)
      enableOutdoorActiveSummer = getBoolean(R.bool.EnableOutdoorActiveSummer);

    // Unboxing here cannot throw, because the branch above always fills the field before this line
    // is reached.
    return enableOutdoorActiveSummer;
  }

  @Override
  public boolean enableOutdoorActiveSummer_OSM() {
    // Sub-layer flags like this one are read from their own resource id. Nothing in this class
    // makes them depend on enableOutdoorActiveSummer, so a caller that needs both must check both.
    if (enableOutdoorActiveSummer_OSM == null)
      enableOutdoorActiveSummer_OSM = getBoolean(R.bool.EnableOutdoorActiveSummer_OSM);

    return enableOutdoorActiveSummer_OSM;
  }

  @Override
  public boolean enableOutdoorActiveSummer_Topo() {
    if (enableOutdoorActiveSummer_Topo == null)
      enableOutdoorActiveSummer_Topo = getBoolean(R.bool.EnableOutdoorActiveSummer_Topo);

    return enableOutdoorActiveSummer_Topo;
  }

  @Override
  public boolean enableOutdoorActiveSummer_CycleWays() {
    if (enableOutdoorActiveSummer_CycleWays == null)
      enableOutdoorActiveSummer_CycleWays = getBoolean(R.bool.EnableOutdoorActiveSummer_CycleWays);

    return enableOutdoorActiveSummer_CycleWays;
  }

  @Override
  public boolean enableOutdoorActiveSummer_MTB() {
    if (enableOutdoorActiveSummer_MTB == null)
      enableOutdoorActiveSummer_MTB = getBoolean(R.bool.EnableOutdoorActiveSummer_MTB);

    return enableOutdoorActiveSummer_MTB;
  }

  @Override
  public boolean enableOutdoorActiveSummer_HorsebackRiding() {
    if (enableOutdoorActiveSummer_HorsebackRiding == null)
      enableOutdoorActiveSummer_HorsebackRiding = getBoolean(R.bool.EnableOutdoorActiveSummer_HorsebackRiding);

    return enableOutdoorActiveSummer_HorsebackRiding;
  }

  @Override
  public boolean enableOutdoorActiveSummer_HikingWays() {
    if (enableOutdoorActiveSummer_HikingWays == null)
      enableOutdoorActiveSummer_HikingWays = getBoolean(R.bool.EnableOutdoorActiveSummer_HikingWays);

    return enableOutdoorActiveSummer_HikingWays;
  }

  @Override
  public boolean enableOutdoorActiveSummer_Gradient30Degrees() {
    if (enableOutdoorActiveSummer_Gradient30Degrees == null)
      enableOutdoorActiveSummer_Gradient30Degrees = getBoolean(R.bool.EnableOutdoorActiveSummer_Gradient30Degrees);

    return enableOutdoorActiveSummer_Gradient30Degrees;
  }

  @Override
  public boolean enableOutdoorActiveSummer_SwissTopo() {
    if (enableOutdoorActiveSummer_SwissTopo == null)
      enableOutdoorActiveSummer_SwissTopo = getBoolean(R.bool.EnableOutdoorActiveSummer_SwissTopo);

    return enableOutdoorActiveSummer_SwissTopo;
  }

  @Override
  public boolean enableOutdoorActiveWinter() {
    // Besides its direct callers, this getter feeds activateWinterMap, so its stored value also
    // decides whether the winter map is activated.
    if (enableOutdoorActiveWinter == null)
      enableOutdoorActiveWinter = getBoolean(R.bool.EnableOutdoorActiveWinter);

    return enableOutdoorActiveWinter;
  }

  @Override
  public boolean enableOutdoorActiveWinter_OSM() {
    if (enableOutdoorActiveWinter_OSM == null)
      enableOutdoorActiveWinter_OSM = getBoolean(R.bool.EnableOutdoorActiveWinter_OSM);

    return enableOutdoorActiveWinter_OSM;
  }

  @Override
  public boolean enableOutdoorActiveWinter_Gradient30Degrees() {
    if (enableOutdoorActiveWinter_Gradient30Degrees == null)
      enableOutdoorActiveWinter_Gradient30Degrees = getBoolean(R.bool.EnableOutdoorActiveWinter_Gradient30Degrees);

    return enableOutdoorActiveWinter_Gradient30Degrees;
  }

  @Override
  public boolean enableOutdoorActiveWinter_Skiresorts() {
    if (enableOutdoorActiveWinter_Skiresorts == null)
      enableOutdoorActiveWinter_Skiresorts = getBoolean(R.bool.EnableOutdoorActiveWinter_Skiresorts);

    return enableOutdoorActiveWinter_Skiresorts;
  }

  @Override
  public boolean enableOSMSummer() {
    if (enableOSMSummer == null)
      enableOSMSummer = getBoolean(R.bool.EnableOSMSummer);

    return enableOSMSummer;
  }

  @Override
  public boolean enableOSMSummer_CycleWays() {
    if (enableOSMSummer_CycleWays == null)
      enableOSMSummer_CycleWays = getBoolean(R.bool.EnableOSMSummer_CycleWays);

    return enableOSMSummer_CycleWays;
  }

  @Override
  public boolean enableOSMSummer_ParcBoundaries() {
    if (enableOSMSummer_ParcBoundaries == null)
      enableOSMSummer_ParcBoundaries = getBoolean(R.bool.EnableOSMSummer_ParcBoundaries);

    return enableOSMSummer_ParcBoundaries;
  }

  @Override
  public boolean enableOSMWinter() {
    if (enableOSMWinter == null)
      enableOSMWinter = getBoolean(R.bool.EnableOSMWinter);

    return enableOSMWinter;
  }

  @Override
  public boolean enableSwissTopo() {
    if (enableSwissTopo == null)
      enableSwissTopo = getBoolean(R.bool.EnableSwissTopo);

    return enableSwissTopo;
  }

  @Override
  public boolean enableSwissTopo_OSM() {
    if (enableSwissTopo_OSM == null)
      enableSwissTopo_OSM = getBoolean(R.bool.EnableSwissTopo_OSM);

    return enableSwissTopo_OSM;
  }

  @Override
  public boolean enableSwissTopo_ParcBoundaries() {
    if (enableSwissTopo_ParcBoundaries == null)
      enableSwissTopo_ParcBoundaries = getBoolean(R.bool.EnableSwissTopo_ParcBoundaries);

    return enableSwissTopo_ParcBoundaries;
  }

  @Override
  public boolean enableLimesMaps() {
    if (enableLimesMaps == null)
      enableLimesMaps = getBoolean(R.bool.EnableLimesMaps);

    return enableLimesMaps;
  }

  @Override
  public boolean activateWinterMap() {
    // Both conditions must hold. Because && short-circuits, enableOutdoorActiveWinter is only
    // called, and only loaded, when include_oa_wintermap is true. For example, include true and
    // winter false gives false. That combined result is stored, so this getter never consults
    // either input again.
    if (activateWinterMap == null)
      activateWinterMap = getBoolean(R.bool.include_oa_wintermap) && enableOutdoorActiveWinter();

    return activateWinterMap;
  }
}
