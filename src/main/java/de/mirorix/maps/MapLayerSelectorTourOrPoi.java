/*
 * Chooses the outdooractive winter or summer main layer for one tour or POI and turns on the
 * sublayers its map overlays name. It also builds the list of layers to save offline for it.
 * getLayersForOfflineSaving first applies the selection, then collects the saveable layers. In
 * SwissTopo dual download mode it also collects the SwissTopo layer's saveable selected layers.
 */
package de.mirorix.maps;

import de.mirorix.application.AppProperties;
import de.mirorix.application.IOfflineSettings;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;

import java.util.ArrayList;
import java.util.List;

/**
 * MapLayerSelector, der die gerade ausgewaehlte Kartenebene nach Tour
 * oder POI festsetzt.
 */
public class MapLayerSelectorTourOrPoi extends MapLayerSelector
{
    private DetailedTourOrPoi mTourOrPoi;
    private IOfflineSettings mSettings;

    public MapLayerSelectorTourOrPoi(DetailedTourOrPoi tourOrPoi)
    {
        mTourOrPoi = tourOrPoi;
        mSettings = AppProperties.getOfflineSettings();
    }

    /**
     * Gibt die bevorzugte Hauptebene mit ihren aktiven, speicherbaren Unterebenen zurueck,
     * im SwissTopo.DualDownloadMode zusaetzlich die speicherbaren ausgewaehlten SwissTopo Ebenen.
     */
    public List<MapLayer> getLayersForOfflineSaving(MapLayerContainer layerContainer)
    {
        // Applying first makes the container show the same main layer and sublayers that the list
        // below describes. getPreferredLayer is then called again to obtain that layer.
        super.applyLayerSelection(layerContainer);

        MainMapLayer mainLayer = getPreferredLayer(layerContainer);
        List<MapLayer> result = getSaveableSublayers(mainLayer);

        // In dual download mode the SwissTopo layer's saveable selected layers are appended,
        // whether or not it is the preferred layer.
        if (mSettings.swissTopoDualDownloadMode())
        {
            MainMapLayer swissTopoLayer = layerContainer.getLayerByType(MapLayerType.SWISSTOPO);
            if (swissTopoLayer != null)
            {
                result.addAll(swissTopoLayer.getSaveableSelectedLayers(mSettings));
                swissTopoLayer.refreshPolygons();
            }
        }

        return result;
    }

    @Override
    protected MainMapLayer getPreferredLayer(MapLayerContainer layerContainer)
    {
        MainMapLayer layer = null;
        // Winter Karte aktivieren wenn es sich um eine Wintersport Aktivitaet handelt.
        if (mTourOrPoi != null)
        {
            // A ski resort counts as winter even when isWinterActivity is false.
            boolean isWinterActivity = mTourOrPoi.isWinterActivity() || mTourOrPoi.isOfType(DetailedTourOrPoiType.skiresort);
            layer = layerContainer.getLayerByType(isWinterActivity ? MapLayerType.OUTDOORACTIVE_WINTER : MapLayerType.OUTDOORACTIVE_SUMMER);
        }
        return layer;
    }

    @Override
    protected void applySublayerSelection(MainMapLayer selectedLayer)
    {
        // Untergeordnete Ebenen automatisch aktivieren, sodass diese angezeigt werden.
        if (mTourOrPoi != null)
        {
            // Every sublayer is set, so those that are neither default nor named by an overlay are
            // switched off.
            List<MapLayerType> activityLayers = MapLayerType.fromMapOverlays(mTourOrPoi.getMapOverlays());

            MapLayer subLayer;
            for (int j = 0; j < selectedLayer.getSubLayerCount(); ++j)
            {
                subLayer = selectedLayer.getSubLayer(j);
                subLayer.setSelected(isActiveSubLayer(activityLayers, subLayer));
            }
        }
    }

    private List<MapLayer> getSaveableSublayers(MainMapLayer mainLayer)
    {
        List<MapLayer> result = new ArrayList<MapLayer>();
        if (mTourOrPoi != null)
        {
            // The main layer leads the list and is added without the isSaveable check applied to
            // the sublayers. A null tour gives an empty list.
            result.add(mainLayer);

            List<MapLayerType> activityLayers = MapLayerType.fromMapOverlays(mTourOrPoi.getMapOverlays());
            for (int j = 0; j < mainLayer.getSubLayerCount(); ++j)
            {
                MapLayer subLayer = mainLayer.getSubLayer(j);
                // Both conditions must hold: the sublayer is active and it is saveable.
                if (isActiveSubLayer(activityLayers, subLayer))
                if (subLayer.isSaveable(mSettings))
                    result.add(subLayer);
            }
        }
        return result;
    }

    private boolean isActiveSubLayer(List<MapLayerType> activityLayers, MapLayer subLayer)
    {
        // For a ski resort, the ternary is true only for OA_SKIRESORTS_LAYER, and the OR keeps an
        // earlier true. For example, a ski resort without a ski overlay still gets its ski resort
        // sublayer switched on.
        boolean active = subLayer.isSelectedPerDefault() || activityLayers.contains(subLayer.getLayerType());

        // Bei Skigebieten die Wintersport Ebene immer aktivieren.
        if (mTourOrPoi.isOfType(DetailedTourOrPoiType.skiresort))
            active |= (subLayer.getLayerType() != MapLayerType.OA_SKIRESORTS_LAYER) ? false : true;

        return active;
    }
}
