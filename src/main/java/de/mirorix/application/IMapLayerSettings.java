package de.mirorix.application;

/**
 * Map layer switches. Summer and winter layers are separate, and hasMapContentPanel consults the
 * winter OSM and Outdoor Active switches to decide whether winter content ids count. Each method
 * returns one configured flag; implementations decide where the value comes from. Names ending in
 * an underscore suffix refer to a sublayer of the provider named before it.
 */
public interface IMapLayerSettings {

	/**
	 * @return true if summer map layer OSM is enabled
	 */
	boolean enableOSMSummer();
	
	/**
	 * @return true if winter map layer OSM is enabled
	 */
	boolean enableOSMWinter();
	
	/**
	 * @return true if summer map layer OSM cycle ways is enabled
	 */
	boolean enableOSMSummer_CycleWays();
	
	/**
	 * @return true if summer map layer OSM park boundaries is enabled
	 */
	boolean enableOSMSummer_ParcBoundaries();
	
	/**
	 * @return true if summer map layer Outdoor Active is enabled
	 */
	boolean enableOutdoorActiveSummer();
	
	/**
	 * @return true if summer Outdoor Active cycle ways map layer is enabled
	 */
	boolean enableOutdoorActiveSummer_CycleWays();

	/**
	 * @return true if summer Outdoor Active hiking ways map layer is enabled
	 */
	boolean enableOutdoorActiveSummer_HikingWays();

	/**
	 * @return true if summer Outdoor Active map layer MTB is enabled
	 */
	boolean enableOutdoorActiveSummer_MTB();

	/**
	 * @return true if summer Outdoor Active map layer horseback riding is enabled
	 */
	boolean enableOutdoorActiveSummer_HorsebackRiding();
	
	/**
	 * @return true if summer Outdoor Active map layer SwissTopo is enabled
	 */
	boolean enableOutdoorActiveSummer_SwissTopo();

	/**
	 * @return true if summer map layer Outdoor Active OSM is enabled
	 */
	boolean enableOutdoorActiveSummer_OSM();
	
	/**
	 * @return true if summer map layer Outdoor Active 30 degree is enabled
	 */
	boolean enableOutdoorActiveSummer_Gradient30Degrees();
	
	/**
	 * @return true if summer map layer Outdoor Active topo is enabled
	 */
	boolean enableOutdoorActiveSummer_Topo();
	
	/**
	 * @return true if winter map layer Outdoor Active is enabled
	 */
	boolean enableOutdoorActiveWinter();
	
	/**
	 * @return true if winter Outdoor Active map layer 30 degree is enabled
	 */
	boolean enableOutdoorActiveWinter_Gradient30Degrees();

	/**
	 * @return true if winter map layer Outdoor Active OSM is enabled
	 */
	boolean enableOutdoorActiveWinter_OSM();
	
	/**
	 * @return true if winter map layer Outdoor Active skiresorts is enabled
	 */
	boolean enableOutdoorActiveWinter_Skiresorts();
	
	/**
	 * @return true if map layer SwissTopo is enabled
	 */
	boolean enableSwissTopo();
	
	/**
	 * @return true if map layer LIMES is enabled
	 */
	boolean enableLimesMaps();
	
	/**
	 * @return true if map layer SwissTopo OSM is enabled
	 */
	boolean enableSwissTopo_OSM();

	/**
	 * @return true if map layer SwissTopo park boundaries is enabled
	 */
	boolean enableSwissTopo_ParcBoundaries();
	
	/**
	 * @return true if the winter map shall be activated
	 */
	boolean activateWinterMap();
	
}
