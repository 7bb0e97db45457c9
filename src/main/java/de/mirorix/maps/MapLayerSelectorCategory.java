/*
 * Chooses the outdooractive winter or summer main layer by majority vote over the given
 * categories. It then turns on the sublayers named by the categories' map overlays, together with
 * those selected by default.
 */
package de.mirorix.maps;

import de.mirorix.objects.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * MapLayerSelector, der die gerade ausgewaehlte Kartenebene nach Kategorie festsetzt.
 */
public class MapLayerSelectorCategory extends MapLayerSelector
{
    private List<Category> mCategories;

    public MapLayerSelectorCategory(List<Category> categories)
    {
        mCategories = categories;
    }

    @Override
    protected MainMapLayer getPreferredLayer(MapLayerContainer tree)
    {
        MainMapLayer layer = null;

        // Winter Karte aktivieren wenn mehr Kategorien Wintersport Kategorien sind als andere.
        if (mCategories != null && mCategories.size() > 0)
        {
            // Each winter category adds 1 and each other category subtracts 1. For example,
            // winter, winter, summer gives +1 and picks winter. A tie, such as winter and summer,
            // gives 0 and picks summer.
            int winterWeight = 0;
            for (Category cat : mCategories)
            {
                if (cat.isWinter())
                    ++winterWeight;
                else
                    --winterWeight;
            }

            // Can still be null if the factory did not build the chosen layer; a null or empty
            // category list also returns null, so nothing is applied.
            layer = tree.getLayerByType(winterWeight > 0 ? MapLayerType.OUTDOORACTIVE_WINTER : MapLayerType.OUTDOORACTIVE_SUMMER);
        }

        return layer;
    }

    @Override
    protected void applySublayerSelection(MainMapLayer selectedLayer)
    {
        // Untergeordnete Ebenen automatisch aktivieren, sodass diese angezeigt werden.
        if (mCategories != null && mCategories.size() > 0)
        {
            // Overlays of all categories are merged. Duplicates are harmless because the list is
            // only used with contains.
            List<MapLayerType> activityLayers = new ArrayList<MapLayerType>();
            for (Category cat : mCategories)
                activityLayers.addAll(MapLayerType.fromMapOverlays(cat.getMapOverlays()));

            MapLayer subLayer;
            for (int j = 0; j < selectedLayer.getSubLayerCount(); ++j)
            {
                subLayer = selectedLayer.getSubLayer(j);
                // Every sublayer is set explicitly, so one that is neither default-selected nor
                // named by a category is switched off.
                subLayer.setSelected(subLayer.isSelectedPerDefault() || activityLayers.contains(subLayer.getLayerType()));
            }
        }
    }
}
