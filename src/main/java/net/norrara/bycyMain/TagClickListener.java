/*
 * Opens the big image view for the clicked view, taking the image path from its tag; a null tag or
 * empty path does nothing.
 */
package net.norrara.bycyMain;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final StartActivity activity;

    TagClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Object t = view.getTag();
        if (t != null) {
            String imgPath = t.toString();
            if (imgPath.length() > 0) {
                activity.showBigImage(imgPath);
            }
        }

    }
}
