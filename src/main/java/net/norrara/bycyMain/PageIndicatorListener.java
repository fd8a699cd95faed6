/*
 * Writes one-based "current/total" page text each time the scroll menu changes screen, e.g. screen
 * 0 of 5 pages shows "1/5  "; the page buttons parse this text back.
 */
package net.norrara.bycyMain;

import android.widget.TextView;

import net.norrara.bycy.R;
import net.norrara.bycy.ScreenChangeListener;

class PageIndicatorListener implements ScreenChangeListener {
    final MenuPager pager;

    PageIndicatorListener(MenuPager pager) {
        this.pager = pager;
    }

    @Override
    public void onScreenChanged(int screen) {
        TextView tx = (TextView) pager.activity.findViewById(R.id.cust_menu_page);
        int pageCount = pager.activity.countPages(pager.menuKind, pager.menuCode);
        String pageText = (screen+1) + "/" + (pageCount) +"  ";
        tx.setText(pageText);
    }
}
