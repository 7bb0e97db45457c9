/*
 * Builds the layer tree from the settings flags, adding main layers in a fixed order: Limes
 * historic, outdooractive summer, outdooractive winter, OSM summer, OSM winter, SwissTopo, then
 * three Google layers. Each main layer gets optional sublayers, each guarded by its own flag. The
 * Google layers are added without any flag. Because of this, the tree is never empty, and a main
 * layer's index depends on which flags are on. When Limes maps are enabled, a preselected historic
 * buildings sublayer is appended to several main layers.
 */
package de.mirorix.maps;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.IMapLayerSettings;

/**
 * Factory fuer die Erzeugung eines MapLayerTrees.
 */
public final class MapLayerFactory
{
    /**
     * Initalisiert alle Layer im TreeStore und gibt ihn zurueck.
     * 
     * @return Kartenlayer
     */
    public static MapLayerTree createMapLayerTree(final Context ctx, IMapLayerSettings settings)
    {
        final MapLayerTree result = new MapLayerTree();

        MainMapLayer layer;
        // Index positions shift with the flags. For example, with only Limes and outdooractive
        // summer enabled, the Limes layer is index 0, summer is index 1, and the Google layers are
        // 2 to 4.
        if (settings.enableLimesMaps())
        {
            // Every main layer gets the same second string; only the first string and the
            // MapLayerType tell them apart.
            layer = new MainMapLayer(ctx.getResources().getString(R.string.Historische_Karte),
                    ctx.getResources().getString(R.string.Grundkarte), MapLayerType.LIMES_LAYER_HISTORIC);
            addLimesBuildingsLayer(ctx, settings, layer);
            result.addLayer(layer);
        }

        if (settings.enableOutdoorActiveSummer())
        {
            layer = new MainMapLayer(ctx.getResources().getString(R.string.outdooractive_Sommer),
                    ctx.getResources().getString(R.string.Grundkarte), MapLayerType.OUTDOORACTIVE_SUMMER);
            // The summer sublayer order is fixed: OSM, the activity layers from addSummerLayers,
            // Topo, then Limes buildings. Position-based calls such as setSubLayerSelected depend
            // on this order.
            if (settings.enableOutdoorActiveSummer_OSM())
                layer.addLayer(new MapLayer(ctx.getResources().getString(R.string.OpenStreetMap), ctx.getResources()
                        .getString(R.string.Zusaetzliche_OpenStreetMap_Ebene), MapLayerType.MIRORIX_OSM));
            addSummerLayers(ctx, settings, layer);

            if (settings.enableOutdoorActiveSummer_Topo())
                layer.addLayer(new MapLayer(ctx.getResources().getString(R.string.outdooractive_Topokarte), ctx
                        .getResources().getString(R.string.Zusaetzliche_Topo_Ebene), MapLayerType.TOPO_LAYER));

            addLimesBuildingsLayer(ctx, settings, layer);
            result.addLayer(layer);
        }

        if (settings.enableOutdoorActiveWinter())
        {
            layer = new MainMapLayer(ctx.getResources().getString(R.string.outdooractive_Winter),
                    ctx.getResources().getString(R.string.Grundkarte), MapLayerType.OUTDOORACTIVE_WINTER);
            // The winter OSM sublayer uses the MIRORIX_OSM_WINTER type, and the winter layer gets
            // no Limes buildings sublayer.
            if (settings.enableOutdoorActiveWinter_OSM())
                layer.addLayer(new MapLayer(ctx.getResources().getString(R.string.OpenStreetMap), ctx.getResources()
                        .getString(R.string.Zusaetzliche_OpenStreetMap_Ebene), MapLayerType.MIRORIX_OSM_WINTER));
            addWinterLayers(ctx, settings, layer);
            result.addLayer(layer);
        }

        if (settings.enableOSMSummer())
        {
            // This main layer has the type MIRORIX_OSM, the same type used for the OSM sublayer of
            // the outdooractive summer and SwissTopo layers.
            layer = new MainMapLayer(ctx.getResources().getString(R.string.OpenStreetMap_Sommer), ctx.getResources()
                    .getString(R.string.Grundkarte), MapLayerType.MIRORIX_OSM);
            if (settings.enableOSMSummer_CycleWays())
                layer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Radwegenetz), ctx.getResources()
                        .getString(R.string.Zusaetzliche_Radwege_Ebene), MapLayerType.OSM_CYCLE_WAYS_LAYER));
            if (settings.enableOSMSummer_ParcBoundaries())
                layer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Parkgrenzen), ctx.getResources()
                        .getString(R.string.Zusaetzliche_Parkgrenzen_Ebene), MapLayerType.PAERKE_LAYER));
            addLimesBuildingsLayer(ctx, settings, layer);

            result.addLayer(layer);
        }

        if (settings.enableOSMWinter())
        {
            // The OSM winter main layer is added without any sublayers.
            layer = new MainMapLayer(ctx.getResources().getString(R.string.OpenStreetMap_Winter), ctx.getResources()
                    .getString(R.string.Grundkarte), MapLayerType.MIRORIX_OSM_WINTER);
            result.addLayer(layer);
        }

        // SwissTopo gets optional OSM and park boundary sublayers but no Limes buildings sublayer.
        if (settings.enableSwissTopo())
        {
            layer = new MainMapLayer(ctx.getResources().getString(R.string.SwissTopo), ctx.getResources().getString(
                    R.string.Grundkarte), MapLayerType.SWISSTOPO);
            if (settings.enableSwissTopo_OSM())
                layer.addLayer(new MapLayer(ctx.getResources().getString(R.string.OpenStreetMap), ctx.getResources()
                        .getString(R.string.Zusaetzliche_OpenStreetMap_Ebene), MapLayerType.MIRORIX_OSM));
            if (settings.enableSwissTopo_ParcBoundaries())
                layer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Parkgrenzen), ctx.getResources()
                        .getString(R.string.Zusaetzliche_Parkgrenzen_Ebene), MapLayerType.PAERKE_LAYER));

            result.addLayer(layer);
        }

        // These three Google layers are added whatever the settings say, so the tree always holds
        // at least these three main layers.
        layer = new MainMapLayer(ctx.getResources().getString(R.string.Google_Maps), ctx.getResources().getString(
                R.string.Grundkarte), MapLayerType.GOOGLE);
        addLimesBuildingsLayer(ctx, settings, layer);
        result.addLayer(layer);
        layer = new MainMapLayer(ctx.getResources().getString(R.string.Google_Satellit), ctx.getResources().getString(
                R.string.Grundkarte), MapLayerType.GOOGLE_SATELLITE);
        addLimesBuildingsLayer(ctx, settings, layer);
        result.addLayer(layer);
        layer = new MainMapLayer(ctx.getResources().getString(R.string.Google_Gelaende), ctx.getResources().getString(
                R.string.Grundkarte), MapLayerType.GOOGLE_TERRAIN);
        addLimesBuildingsLayer(ctx, settings, layer);
        result.addLayer(layer);

        return result;
    }

    /**
     * Each flag is independent, so any subset of the five activity sublayers can appear, always in
     * this order.
     */
    private static void addSummerLayers(final Context ctx, IMapLayerSettings settings, final MainMapLayer mainLayer)
    {
        if (settings.enableOutdoorActiveSummer_HikingWays())
            mainLayer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Wanderwegenetz), ctx.getResources()
                    .getString(R.string.Zusaetzliche_Wanderwege_Ebene), MapLayerType.OA_HIKING_WAYS_LAYER));
        if (settings.enableOutdoorActiveSummer_CycleWays())
            mainLayer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Radwegenetz), ctx.getResources()
                    .getString(R.string.Zusaetzliche_Radwege_Ebene), MapLayerType.OA_CYCLE_WAYS_LAYER));
        if (settings.enableOutdoorActiveSummer_MTB())
            mainLayer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Mountainbike), ctx.getResources()
                    .getString(R.string.Zusaetzliche_MTB_Ebene), MapLayerType.OA_MTB_LAYER));
        if (settings.enableOutdoorActiveSummer_HorsebackRiding())
            mainLayer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Reiten), ctx.getResources()
                    .getString(R.string.Zusaetzliche_Reitwege_Ebene), MapLayerType.OA_HORSEBACK_RIDING_LAYER));
        // The summer gradient sublayer uses the same OA_GRADIENT_DEGREES_LAYER type as the winter
        // one.
        if (settings.enableOutdoorActiveSummer_Gradient30Degrees())
            mainLayer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Hangneigung___30_), ctx.getResources()
                    .getString(R.string.Zusaetzliche_Hangneigungsebene), MapLayerType.OA_GRADIENT_DEGREES_LAYER));
    }

    private static void addWinterLayers(final Context ctx, IMapLayerSettings settings, final MainMapLayer mainLayer)
    {
        // Gradient comes before ski resorts on the winter layer, giving zero, one or two sublayers
        // here.
        if (settings.enableOutdoorActiveWinter_Gradient30Degrees())
            mainLayer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Hangneigung___30_), ctx
                    .getResources().getString(R.string.Zusaetzliche_Hangneigungsebene),
                    MapLayerType.OA_GRADIENT_DEGREES_LAYER));
        if (settings.enableOutdoorActiveWinter_Skiresorts())
            mainLayer.addLayer(new MapLayer(ctx.getResources().getString(R.string.Wintersport), ctx.getResources()
                    .getString(R.string.Zusaetzliche_Ebene_mit_Liften_und_Pisten),
                    MapLayerType.OA_SKIRESORTS_LAYER));
    }

    /**
     * Checks enableLimesMaps itself, so callers invoke it without a guard. It is used for the
     * Limes historic, outdooractive summer, OSM summer and all three Google layers.
     */
    private static void addLimesBuildingsLayer(final Context ctx, IMapLayerSettings settings,
            final MainMapLayer mainLayer)
    {
        if (settings.enableLimesMaps())
        {
            final MapLayer l = new MapLayer(ctx.getResources().getString(R.string.Historische_Gebaeude), ctx
                    .getResources().getString(R.string.Zusaetzliche_Ebene_mit_historischen_Gebaeuden),
                    MapLayerType.LIMES_LAYER_BUILDINGS);
            // Limes Gebaeude standardmaessig anzeigen.
            l.setSelected(true);
            mainLayer.addLayer(l);
        }
    }
}
