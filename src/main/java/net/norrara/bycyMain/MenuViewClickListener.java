package net.norrara.bycyMain;

import android.view.View;
import android.widget.ImageView;

import net.norrara.bycy.R;

class MenuViewClickListener implements View.OnClickListener {
    
    final ScreenInitializer owner;
    
    MenuViewClickListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        // model 3 swaps bigImageLayout for bigImagePageLayout and clears the cust_img_menu
        // bitmap. model 1 shows numLayout in place of custLayout and bigImageLayout. Other
        // modes do nothing.
        if (owner.activity.posData.model == 3) {
            owner.activity.bigImageLayout.setVisibility(View.GONE);
            owner.activity.bigImagePageLayout.setVisibility(View.VISIBLE);
            ((ImageView) owner.activity.findViewById(R.id.cust_img_menu))
                    .setImageBitmap(null);
        } else {
            if (owner.activity.posData.model != 1)
                return;
            owner.activity.custLayout.setVisibility(View.GONE);
            owner.activity.bigImageLayout.setVisibility(View.GONE);
            owner.activity.numLayout.setVisibility(View.VISIBLE);
        }
    }
}
