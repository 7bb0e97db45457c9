/*
 * Lists the kinds a detailed tour or point of interest can have, and compares raw type strings to
 * the constant names, with case counting.
 */
package de.mirorix.objects;

public enum DetailedTourOrPoiType {
    
    tour, 
    gpxtrack, 
    routingTour, 
    skiresort, 
    poi, 
    hut, 
    condition, 
    offer,
    comment;
    
    /**
     * Only tour, routingTour and gpxtrack count as tours; a null string matches none.
     */
    public static boolean isTour(String type) {
        return DetailedTourOrPoiType.tour.name().equals(type)
                || DetailedTourOrPoiType.routingTour.name().equals(type)
                || DetailedTourOrPoiType.gpxtrack.name().equals(type);
    }
    
    public boolean matches(String typeString) {
        return typeString != null && name().equals(typeString);
    }
    
}
