/*
 * Template for selectors: applyLayerSelection asks the subclass for a preferred main layer,
 * selects it in the container, lets the subclass set the sublayer states, then refreshes the
 * layer's polygons. The listener defaults to null unless a subclass overrides it.
 */
package de.mirorix.maps;

/**
 * Abstrakte Klasse um die gerade ausgewaehlte Kartenebene zu ermitteln
 * bzw gleich zu setzen.
 */
public abstract class MapLayerSelector
{
    public void applyLayerSelection(MapLayerContainer mapLayerContainer)
    {
        final MainMapLayer layer = getPreferredLayer(mapLayerContainer);
        // A null preference, or one whose type the container lacks, leaves the current selection
        // and sublayers unchanged.
        if (layer == null || mapLayerContainer.getLayerByType(layer.getLayerType()) == null)
            return;

        mapLayerContainer.setLayerSelected(layer);
        applySublayerSelection(layer);

        layer.refreshPolygons();
    }

    protected abstract MainMapLayer getPreferredLayer(MapLayerContainer mapLayerContainer);

    protected abstract void applySublayerSelection(MainMapLayer selectedLayer);

    public MapLayerTree.IMapLayerSelectionListener getMapLayerSelectionListener()
    {
        return null;
    }
}
