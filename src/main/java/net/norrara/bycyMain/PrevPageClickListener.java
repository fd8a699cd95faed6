/*
 * Moves the scroll menu one screen back by parsing the page indicator text, such as "2/5  ",
 * written by PageIndicatorListener.
 */
package net.norrara.bycyMain;

import android.view.View;
import android.widget.TextView;

import net.norrara.bycy.R;

class PrevPageClickListener implements View.OnClickListener {
    final StartActivity activity;

    PrevPageClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TextView mTextView = (TextView) activity.findViewById(R.id.cust_menu_page);

        if (mTextView != null) {
            String strPageNumber = (String) mTextView.getText();
            int p = -1;
            int currentPage = 0;
            int totalPage = 0;
            p = strPageNumber.indexOf("/");
            // p > 0 needs text before the slash; with no slash (-1) or a leading one nothing
            // happens.
            if (p>0) {
                String strCurrentPage = strPageNumber.substring(0, p).trim();
                String strTotalPage = strPageNumber.substring(p+1).trim();
                try {
                    currentPage = Integer.parseInt(strCurrentPage);
                    currentPage--; // 当前页改为从0开始
                    totalPage = Integer.parseInt(strTotalPage);
                    totalPage--; // 总页数改为从0开始
                    currentPage--; // 转换为上一页
                    // Example: "2/5" gives index 1, so screen 0 is shown; on "1/5" the target is
                    // -1 and nothing moves. The total is parsed but only its format matters here.
                    if (currentPage >= 0) {
                        activity.scrollMenu.scrollToScreen(currentPage);
                    }
                } catch (Exception e){
                    // 转换数字失败
                }
            }
        }
    }
}
