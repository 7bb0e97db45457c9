/*
 * Maps integer resources onto these layout constants by ordinal and keeps the main and submenu
 * results in static fields for the rest of the process.
 */
package de.mirorix.application;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * Enumeration for the menu layouts
 */
public enum MenuLayoutType {
  LIST,
  LISTWITHICONS,
  ICONGRID,
  ICONGRIDTRANSPARENT,
  ICONGRIDADAC,
  ICONLISTADAC;

  private static MenuLayoutType menuLayoutType = null;
  private static MenuLayoutType subMenuLayoutType = null;

  public static MenuLayoutType getMenuLayoutType() {
    if (menuLayoutType == null) {
      menuLayoutType = getMenuLayoutType(R.integer.menu_layout_type);
    }

    return menuLayoutType;
  }

  public static MenuLayoutType getSubmenuLayoutType() {
    if (subMenuLayoutType == null) {
      subMenuLayoutType = getMenuLayoutType(R.integer.submenu_layout_type);
      if (subMenuLayoutType == ICONGRIDADAC) {
        subMenuLayoutType = ICONLISTADAC;
      }
    }

    return subMenuLayoutType;
  }

  private static MenuLayoutType getMenuLayoutType(int typeResId) {

    MenuLayoutType ret;
    try {
      // The integer is used as an index into values(), so declaration order defines the mapping;
      // for example, 2 gives ICONGRID. Any out-of-range value or failed lookup falls back to LIST.
      ret = MenuLayoutType.values()[MyApplication.getIntValue(typeResId)];
    } catch (Exception e) {
      // set default type on exception
      e.printStackTrace();
      ret = MenuLayoutType.LIST;
    }

    return ret;
  }
}
