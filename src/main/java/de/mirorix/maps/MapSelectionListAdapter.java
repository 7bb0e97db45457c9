/*
 * Fills an ExpandableListView (MapSelectionView) with main map layers as groups and their
 * sub-layers as children. Both come from the MapLayerContainer. The adapter registers itself as
 * the view's group and child click listener, so a tap on a row marks that layer selected in the
 * container and then redraws every visible row. The grey or white preview frame shows the
 * selection. A separate arrow image in each group row expands or collapses that group, using the
 * group position it carries as a string tag. Preview images are picked by layer type, and for the
 * slope layer also by whether the parent map is a winter map.
 */
package de.mirorix.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.Log;

public class MapSelectionListAdapter
        extends BaseExpandableListAdapter
        implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private MapSelectionView mapSelectionView;
    /**
     * Holds only the holder of the row currently being bound; getChildView and getGroupView both
     * overwrite it on each call, so no state survives between calls.
     */
    private ViewHolder viewHolder;

    private LayoutInflater inflater;
    private MapLayerContainer mapLayerContainer;

    public MapSelectionListAdapter(Context pContext, MapSelectionView pMapSelectionView) {
        mapSelectionView = pMapSelectionView;
        // onGroupClick returns true, so the list's default expand-on-tap is consumed; groups open
        // and close only through the arrow button handled in onClick.
        mapSelectionView.setOnGroupClickListener(this);
        mapSelectionView.setOnChildClickListener(this);
        inflater = LayoutInflater.from(pContext);
        // No layer data is copied here; counts and items are read from the container on every
        // call, so container changes appear after the next redraw.
        mapLayerContainer = MapLayerContainer.instance(pContext);
    }

    @Override
    public Object getChild(int pGroupPosition, int pChildPosition) {
        return mapLayerContainer.getLayer(pGroupPosition).getSubLayer(pChildPosition);
    }

    @Override
    public long getChildId(int pGroupPosition, int pChildPosition) {
        // Ids are plain positions, so together with hasStableIds they stay stable only while the
        // container keeps its layer order.
        return pChildPosition;
    }

    @Override
    public View getChildView(int pGroupPosition, int pChildPosition, boolean isLastChild, View pConvertView, ViewGroup pParent) {
        MainMapLayer parentLayer = mapLayerContainer.getLayer(pGroupPosition);
        MapLayer layer = parentLayer.getSubLayer(pChildPosition);
        // A fresh row is inflated once and its subviews are cached in a holder on the tag; a
        // recycled row reuses that holder. Child holders never set buttonExpand.
        if (pConvertView == null) {
            viewHolder = new ViewHolder();
            pConvertView = inflater.inflate(R.layout.map_selection_child_layout, pParent, false);
            viewHolder.textViewTitle = (TextView) pConvertView.findViewById(R.id.mapSelectionTextView);
            viewHolder.textViewDescription = (TextView) pConvertView.findViewById(R.id.mapSelectionTextView2);
            viewHolder.imageViewPreview = (ImageView) pConvertView.findViewById(R.id.mapSelectionPreviewImage);
            pConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) pConvertView.getTag();
        }
        // The grey frame needs both the sub-layer and its parent to be selected; a selected
        // sub-layer under an unselected main layer still shows white.
        if (parentLayer.isSelected() && layer.isSelected()) {
            viewHolder.imageViewPreview.setBackgroundResource(R.drawable.rahmen_kartenvorschau_grey);
        } else {
            viewHolder.imageViewPreview.setBackgroundResource(R.drawable.rahmen_kartenvorschau_white);
        }
        // Every field is rebound on each call, because a recycled row still shows whatever layer
        // it displayed before.
        viewHolder.textViewTitle.setText(layer.getTitle());
        viewHolder.textViewDescription.setText(layer.getDescription());
        viewHolder.imageViewPreview.setImageResource(getDrawableResourceIdForSubLayer(parentLayer, layer));
        return pConvertView;
    }

    @Override
    public int getChildrenCount(int pGroupPosition) {
        return mapLayerContainer.getLayer(pGroupPosition).getSubLayerCount();
    }

    @Override
    public Object getGroup(int pGroupPosition) {
        return mapLayerContainer.getLayer(pGroupPosition);
    }

    @Override
    public int getGroupCount() {
        return mapLayerContainer.getLayerCount();
    }

    @Override
    public long getGroupId(int pGroupPosition) {
        return pGroupPosition;
    }

    @Override
    public View getGroupView(int pGroupPosition, boolean isExpanded, View pConvertView, ViewGroup pParent) {
        MainMapLayer layer = mapLayerContainer.getLayer(pGroupPosition);
        // Same inflate-or-reuse pattern as for children, but the group holder also caches the
        // expand arrow.
        if (pConvertView == null) {
            viewHolder = new ViewHolder();
            pConvertView = inflater.inflate(R.layout.map_selection_group_layout, pParent, false);
            viewHolder.textViewTitle = (TextView) pConvertView.findViewById(R.id.mapSelectionTextView);
            viewHolder.textViewDescription = (TextView) pConvertView.findViewById(R.id.mapSelectionTextView2);
            viewHolder.imageViewPreview = (ImageView) pConvertView.findViewById(R.id.mapSelectionPreviewImage);
            viewHolder.buttonExpand = (ImageView) pConvertView.findViewById(R.id.mapSelectionButton);
            pConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) pConvertView.getTag();
        }
        if (layer.isSelected()) {
            viewHolder.imageViewPreview.setBackgroundResource(R.drawable.rahmen_kartenvorschau_grey);
        } else {
            viewHolder.imageViewPreview.setBackgroundResource(R.drawable.rahmen_kartenvorschau_white);
        }
        // The arrow icon follows the expand state that the list passes in, so a redraw corrects
        // any icon set earlier in onClick.
        if (isExpanded) {
            viewHolder.buttonExpand.setImageResource(R.drawable.pfeil_einklappen);
        } else {
            viewHolder.buttonExpand.setImageResource(R.drawable.pfeil_ausklappen);
        }
        // Groups without sub-layers hide the arrow with INVISIBLE rather than GONE, so the row
        // keeps its layout. The description switches between R.string.Grundkarte and
        // R.string.Grundkarte_und_zusaetzliche_Ebenen.
        if (layer.getSubLayerCount() == 0) {
            viewHolder.buttonExpand.setVisibility(View.INVISIBLE);
            viewHolder.textViewDescription.setText(R.string.Grundkarte);
        } else {
            viewHolder.buttonExpand.setVisibility(View.VISIBLE);
            viewHolder.textViewDescription.setText(R.string.Grundkarte_und_zusaetzliche_Ebenen);
        }
        viewHolder.textViewTitle.setText(layer.getTitle());
        // Listener and tag are set on every bind because a recycled group row may have belonged to
        // another position. onClick parses this tag back into the group index.
        viewHolder.buttonExpand.setOnClickListener(this);
        viewHolder.buttonExpand.setTag(Integer.toString(pGroupPosition));
        viewHolder.imageViewPreview.setImageResource(getDrawableResourceIdForMainMapLayer(layer));
        return pConvertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int pGroupPosition, int pChildPosition) {
        return true;
    }

    @Override
    public void onClick(View view) {
        Log.e(getClass(), " " + (String) view.getTag());
        // The tag is the decimal string written in getGroupView; for example, "2" gives group 2. A
        // view without such a tag would fail here.
        int position = Integer.parseInt((String) view.getTag());
        // The arrow icon is switched right away so it matches the new state before the list
        // redraws the row.
        if (mapSelectionView.isGroupExpanded(position)) {
            mapSelectionView.collapseGroup(position);
            ((ImageView) view).setImageResource(R.drawable.pfeil_ausklappen);
        } else {
            mapSelectionView.expandGroup(position);
            ((ImageView) view).setImageResource(R.drawable.pfeil_einklappen);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView pExpandableListView, View pView, int pGroupPosition, long pId) {
        Log.e(getClass(), "Group Selected");
        // The container records the selection, and invalidateViews redraws all visible rows so
        // every frame colour updates. Returning true keeps the tap from also expanding the group.
        mapLayerContainer.setLayerSelected(pGroupPosition);
        mapSelectionView.invalidateViews();
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Same as a group tap, but it marks the sub-layer at groupPosition/childPosition. True
        // marks the click as handled.
        mapLayerContainer.setSubLayerSelected(groupPosition, childPosition);
        mapSelectionView.invalidateViews();
        return true;
    }

    /**
     * Maps the main layer type to its preview drawable. Any type not listed falls back to the grey
     * frame drawable used as the image.
     */
    private int getDrawableResourceIdForMainMapLayer(MainMapLayer pLayer) {
        int resId = 0;
        MapLayerType layer = pLayer.getLayerType();
        switch (layer) {
            case GOOGLE:
                resId = R.drawable.karte_gmap_standard;
                break;
            case GOOGLE_SATELLITE:
                resId = R.drawable.karte_gmap_satellite;
                break;
            case GOOGLE_TERRAIN:
                resId = R.drawable.karte_gmap_terrain;
                break;
            case OUTDOORACTIVE_SUMMER:
                resId = R.drawable.karte_oa_sommer;
                break;
            case OUTDOORACTIVE_WINTER:
                resId = R.drawable.karte_oa_winter;
                break;
            case SWISSTOPO:
                resId = R.drawable.karte_swisstopo;
                break;
            case MIRORIX_OSM:
                resId = R.drawable.karte_osm_sommer;
                break;
            case MIRORIX_OSM_WINTER:
                resId = R.drawable.karte_osm_winter;
                break;
            case LIMES_LAYER_HISTORIC:
                resId = R.drawable.karte_limes_historisch;
                break;
            default:
                resId = R.drawable.rahmen_kartenvorschau_grey;
                break;
        }
        return resId;
    }

    private int getDrawableResourceIdForSubLayer(MainMapLayer pFather, MapLayer pLayer) {
        int resId = 0;
        MapLayerType father = pFather.getLayerType();
        boolean winter = false;
        // Only the two winter main layers set this flag, and it changes only the slope preview
        // below.
        if (father == MapLayerType.MIRORIX_OSM_WINTER || father == MapLayerType.OUTDOORACTIVE_WINTER) {
            winter = true;
        }
        MapLayerType layer = pLayer.getLayerType();
        switch (layer) {
            case OA_HIKING_WAYS_LAYER:
                resId = R.drawable.karte_wanderwege;
                break;
            case OA_CYCLE_WAYS_LAYER:
                resId = R.drawable.karte_radwege;
                break;
            case OA_GRADIENT_DEGREES_LAYER:
                resId = winter ? R.drawable.karte_hangneigung_winter : R.drawable.karte_hangneigung_sommer;
                break;
            case OA_HORSEBACK_RIDING_LAYER:
                resId = R.drawable.karte_reitwege;
                break;
            case OA_SKIRESORTS_LAYER:
                resId = R.drawable.karte_skigebiete;
                break;
            case PAERKE_LAYER:
                resId = R.drawable.karte_parcboundaries;
                break;
            case TOPO_LAYER:
                resId = R.drawable.karte_topokarte;
                break;
            case OA_MTB_LAYER:
                resId = R.drawable.karte_mtb;
                break;
            case LIMES_LAYER_BUILDINGS:
                resId = R.drawable.karte_limes_gebaeude;
                break;
            // OSM base types can also appear as sub-layers and reuse the same previews as main
            // layers.
            case MIRORIX_OSM:
                resId = R.drawable.karte_osm_sommer;
                break;
            case MIRORIX_OSM_WINTER:
                resId = R.drawable.karte_osm_winter;
                break;
            // Cycle-way layers from both sources share one preview.
            case OSM_CYCLE_WAYS_LAYER:
                resId = R.drawable.karte_radwege;
                break;
            default:
                resId = R.drawable.rahmen_kartenvorschau_grey;
                break;
        }
        return resId;
    }

    /**
     * Caches the row's subviews so binding skips findViewById. buttonExpand is filled only for
     * group rows.
     */
    private static class ViewHolder {
        TextView textViewTitle;
        TextView textViewDescription;
        ImageView imageViewPreview;
        ImageView buttonExpand;
    }
}
