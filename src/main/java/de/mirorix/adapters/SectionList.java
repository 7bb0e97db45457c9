/*
 * Collects the TourOrPoi items of one SectionType behind a header item built from the section's
 * localized name. getElements returns the live list, header first, ready to be merged into a
 * sectioned list.
 */
package de.mirorix.adapters;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;

public class SectionList {

    private final SectionType    mSectionType;
    private final List<TourOrPoi> mElements;

    
    public SectionList(SectionType sectionType) {
        mSectionType = sectionType;
        mElements = new ArrayList<TourOrPoi>();
        // add placeholder for section item
        mElements.add(createSection());
    }

    /**
     * Accepts only items that the section type contains, and reports whether the item was added.
     */
    public boolean add(TourOrPoi object) {
        if (mSectionType.contains(object)) {
            mElements.add(object);
            return true;
        } else {
            return false;
        }
    }
    
    public boolean hasElements() {
        // true only if there is more than the section item in here.
        return mElements.size() > 1;
    }
    
    public List<TourOrPoi> getElements() {
        return mElements;
    }
    
    private TourOrPoi createSection() {
        // The header uses the localized name as both title and id and is typed SECTION_TYPE, which
        // SectionType.contains rejects, so a header never lands inside a section.
        TourOrPoi section = new TourOrPoi();
        final String name = MyApplication.getStringValue(mSectionType.getNameResId());
        section.setTitle(name);
        section.setId(name);
        section.setType(SectionType.SECTION_TYPE);
        return section;
    }
}
