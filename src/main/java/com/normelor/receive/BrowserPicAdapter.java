/*
 * Grid adapter showing each picture item as a square image loaded from its file path, with taps
 * reported for the item container.
 */
package com.normelor.receive;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrelia.R;

public class BrowserPicAdapter extends BaseQuickAdapter<BrowserPicViewModel, BaseViewHolder> {
    public BrowserPicAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowserPicViewModel item) {
        SquareImageView iv_image = helper.getView(R.id.iv_image);
        // Decodes the full bitmap on each bind.
        iv_image.setImageBitmap(BitmapUtil.getBitmapFromSDCard(item.getPicPath()));
        helper.addOnClickListener(R.id.lin_item);
    }
}
