/*
 * Holds one process-wide tree of main map layers and passes selection and offline-save queries on
 * to it. The first call to instance builds the tree from the map settings through MapLayerFactory.
 * It then attaches a MapLayerSelectorUser and lets it choose the starting main layer and
 * sublayers. applyMapLayerSelector later swaps in another selector and reapplies the selection in
 * the same order. getDefaultSelectedLayer gives the fallback main layer, checking the winter
 * setting first, then the season, then index 0.
 */
package de.mirorix.maps;

import android.content.Context;

import de.mirorix.application.AppProperties;
import de.mirorix.application.IMapLayerSettings;
import de.mirorix.application.IOfflineSettings;
import de.mirorix.utils.SeasonalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Container, der die Initialisierung und gerade gewaehlte Ebene aller in der App verwendeten MapLayer enthaelt.
 */
public class MapLayerContainer
{
    /**
     * Created on the first instance call; later calls return this object and ignore their Context
     * argument.
     */
    private static MapLayerContainer unique = null;
    private MapLayerTree mLayerTree;
    private MapLayerSelector mMapLayerSelector;
    private IOfflineSettings mOfflineSettings = AppProperties.getOfflineSettings();
    private IMapLayerSettings mMapLayerSettings = AppProperties.getMapSettings();

    public static MapLayerContainer instance(Context ctx)
    {
        if (unique == null)
            unique = new MapLayerContainer(ctx);

        return unique;
    }

    /**
     * The selector is attached to the tree before applyLayerSelection runs. The selector gets this
     * object directly because unique is not yet assigned while the constructor runs.
     */
    private MapLayerContainer(Context ctx)
    {
        // Map Ebenen intialisieren.
        mLayerTree = MapLayerFactory.createMapLayerTree(ctx, mMapLayerSettings);
        mMapLayerSelector = new MapLayerSelectorUser();
        mLayerTree.setMapLayerSelector(mMapLayerSelector);
        mMapLayerSelector.applyLayerSelection(this);
    }

    public void setLayerSelected(int position)
    {
        mLayerTree.activateLayer(position);
    }

    public void setLayerSelected(MainMapLayer layer)
    {
        // Looks the layer up by its type rather than by identity, so the tree's own main layer of
        // that type is the one activated.
        mLayerTree.activateLayer(mLayerTree.getIndex(layer.getLayerType()));
    }

    public void setSubLayerSelected(int level1Position, int level2Position)
    {
        mLayerTree.toggleSubLayerSelection(level1Position, level2Position);
    }

    public int getLayerCount()
    {
        return mLayerTree.getLayerCount();
    }

    public MainMapLayer getLayer(int position)
    {
        return mLayerTree.getLayer(position);
    }

    public MainMapLayer getLayerByType(MapLayerType layerType)
    {
        return mLayerTree.getLayer(layerType);
    }

    public MainMapLayer getSelectedLayer()
    {
        return mLayerTree.getSelectedLayer();
    }

    public boolean selectedLayerIsSaveable()
    {
        return getSelectedLayer().isSaveable(mOfflineSettings);
    }

    public List<MapLayer> getLayersForMapSaving()
    {
        // Copied into a new ArrayList, so adding to or removing from the result leaves the list
        // built by the selected layer as it was.
        return new ArrayList<MapLayer>(getSelectedLayer().getSaveableSelectedLayers(mOfflineSettings));
    }

    public void applyMapLayerSelector(MapLayerSelector selector)
    {
        // A null selector falls back to a fresh MapLayerSelectorUser, the same one the constructor
        // uses.
        mMapLayerSelector = selector == null ? new MapLayerSelectorUser() : selector;

        // Zu verwendenden MapLayerSelector Listener setzen und die Selection anwenden.
        mLayerTree.setMapLayerSelector(mMapLayerSelector);
        mMapLayerSelector.applyLayerSelection(this);
    }

    public MainMapLayer getDefaultSelectedLayer()
    {
        // The winter setting wins over the seasonal choice, but only if the factory built a winter
        // layer; otherwise the seasonal path is used.
        if (mMapLayerSettings.activateWinterMap())
        {
            MainMapLayer winterLayer = mLayerTree.getLayer(MapLayerType.OUTDOORACTIVE_WINTER);
            if (winterLayer != null)
                return winterLayer;
        }
        int idx = getSeasonalLayerIndex();
        // -1 falls back to the first main layer in factory order. For example, with Limes maps
        // enabled and the seasonal feature off, that is the historic Limes layer.
        if (idx == -1) idx = 0;
        return getLayer(idx);
    }

    /**
     * Gibt den Index der saisonalen Layers zurueck, beziehungsweise -1 wenn dieses Feature deaktiviert ist.
     */
    private int getSeasonalLayerIndex()
    {
        if (!AppProperties.seasonalBackgroundImage())
            return -1;

        return mLayerTree.getIndex(SeasonalUtils.isSummer() ? MapLayerType.OUTDOORACTIVE_SUMMER : MapLayerType.OUTDOORACTIVE_WINTER);
    }
}
