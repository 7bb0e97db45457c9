/*
 * Derives a target main layer and a set of sublayers from keywords found in a QR code string. It
 * then applies them only when the selected layer is that target layer.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * MapLayerSelector, der die gerade ausgewaehlte Kartenebene anhand des QRCodes festsetzt.
 */
public class MapLayerSelectorQRCode extends MapLayerSelector
{
    private List<MapLayerType> mSubLayers;
    private MapLayerType mMainLayer;

    /**
     * The qrCode must be non-null. Keywords are checked in this order; a later match overwrites
     * the main layer while sublayers accumulate. For example, "/hiking/winter" gives the winter
     * layer with hiking and ski resort sublayers. Only the ski resort one exists on the factory's
     * winter layer.
     */
    public MapLayerSelectorQRCode(String qrCode)
    {
        mSubLayers = new ArrayList<MapLayerType>();

        if (qrCode.contains("/hiking"))
        {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
            mSubLayers.add(MapLayerType.OA_HIKING_WAYS_LAYER);
        }

        if (qrCode.contains("/cycling"))
        {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
            mSubLayers.add(MapLayerType.OA_CYCLE_WAYS_LAYER);
        }

        if (qrCode.contains("/mtb"))
        {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
            mSubLayers.add(MapLayerType.OA_MTB_LAYER);
        }

        if (qrCode.contains("/winter"))
        {
            mMainLayer = MapLayerType.OUTDOORACTIVE_WINTER;
            mSubLayers.add(MapLayerType.OA_SKIRESORTS_LAYER);
        }

        // "/winter_base" also contains "/winter", so the ski resort sublayer from the block above
        // is still in the list.
        if (qrCode.contains("/winter_base"))
        {
            mMainLayer = MapLayerType.OUTDOORACTIVE_WINTER;
        }

        // Checked last, so "/summer_base" overrides any winter choice while keeping the sublayers
        // already collected.
        if (qrCode.contains("/summer_base"))
        {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
        }
    }

    @Override
    protected MainMapLayer getPreferredLayer(MapLayerContainer layerContainer)
    {
        // Without any keyword the currently selected layer is kept, and applySublayerSelection
        // then changes nothing because mMainLayer is null.
        return mMainLayer != null ? layerContainer.getLayerByType(mMainLayer) : layerContainer.getSelectedLayer();
    }

    @Override
    protected void applySublayerSelection(MainMapLayer parent)
    {

        // Untergeordnete Ebenen automatisch aktivieren, sodass diese angezeigt werden.
        if (mMainLayer != null && parent.getLayerType() == mMainLayer && mSubLayers.size() > 0)
        {
            MapLayer subLayer;
            for (int j = 0; j < parent.getSubLayerCount(); ++j)
            {
                subLayer = parent.getSubLayer(j);
                subLayer.setSelected(mSubLayers.contains(subLayer.getLayerType()));
            }
        }
    }
}
