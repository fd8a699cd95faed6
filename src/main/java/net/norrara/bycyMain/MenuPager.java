/*
 * Keeps the menu kind and code now being paged, and hooks a ScrollImageMenu so each screen change
 * updates the page indicator through PageIndicatorListener, which reads both fields.
 */
package net.norrara.bycyMain;

import net.norrara.bycy.ScrollImageMenu;

public class MenuPager {
    final StartActivity activity;

    public MenuPager(StartActivity parent) {
        activity = parent;
    }

    public String getMenuKind() {
        return menuKind;
    }

    public void setMenuKind(String menuKind) {
        this.menuKind = menuKind;
    }

    String menuKind;

    public void bindScrollMenu(ScrollImageMenu scrollMenu) {
        scrollMenu.setOnScreenChangeListenerDataLoad(new PageIndicatorListener(this));
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    String menuCode;
}
