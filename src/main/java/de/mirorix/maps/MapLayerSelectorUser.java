package de.mirorix.maps;

import de.mirorix.application.Setting;
import de.mirorix.utils.SeasonalUtils;

/**
 * MapLayerSelector, der die gerade ausgewaehlte Kartenebene anhand der letzten Auswahl vom 
 * User waehlt. Hierbei wird in den Einstellungen gespeichert, welche Karten Ebene zuletzt
 * ausgewahlt wurde, bzw. in welchem Zustand sich die Unterebenen befunden haben. 
 */
public class MapLayerSelectorUser extends MapLayerSelector
{
    @Override
    public MapLayerTree.IMapLayerSelectionListener getMapLayerSelectionListener()
    {
        return new MapLayerTree.IMapLayerSelectionListener()
        {
            /**
             * Wenn sich die ausgewaehlte Ebene geaendert hat.
             */
            public void onLayerSelectionChanged(MainMapLayer selectedLayer)
            {
                // MapLayerType in den Einstellungen setzen.
                if (selectedLayer.isSelected())
                    Setting.map().setSelectedMapLayer(selectedLayer.getLayerType());
            }

            /**
             * Wenn sich die ausgewaehlte UnterEbene geaendert hat.
             */
            public void onSublayerSelectionChanged(MainMapLayer selectedSubLayer, MapLayer changedLayer)
            {
                // Zustand der aktivierten / deaktivierten Unterebene speichern.
                Setting.map().setSubLayerState(selectedSubLayer.getLayerType(), changedLayer.getLayerType(),
                        changedLayer.isSelected());
            }
        };
    }

    @Override
    public MainMapLayer getPreferredLayer(MapLayerContainer layerContainer)
    {
        // Ebene die das letzte Mal gewaehlt wurde, auswaehlen.
        MainMapLayer layer = layerContainer.getLayerByType(Setting.map().getSelectedMapLayer());
        if (layer != null)
        {
            // Passt die gespeicherte saisonale Ebene nicht zur aktuellen Saison, die Standardebene nehmen.
            if (layer.getLayerType() == MapLayerType.OUTDOORACTIVE_SUMMER && !SeasonalUtils.isSummer()
                    || layer.getLayerType() == MapLayerType.OUTDOORACTIVE_WINTER && SeasonalUtils.isSummer())
            {
                layer = layerContainer.getDefaultSelectedLayer();
            }
        }
        else
            layer = layerContainer.getDefaultSelectedLayer();
        return layer;
    }

    @Override
    protected void applySublayerSelection(MainMapLayer selectedLayer)
    {
        // Untergeordnete Ebenen die das letzte Mal gewaehlt wurden, auswaehlen.
        MapLayer subLayer;
        for (int j = 0; j < selectedLayer.getSubLayerCount(); ++j)
        {
            subLayer = selectedLayer.getSubLayer(j);
            subLayer.setSelected(
                    Setting.map().getSubLayerState(selectedLayer.getLayerType(), subLayer.getLayerType(), subLayer.isSelectedPerDefault()));
        }
    }
}
