/*
 * Holds the download-CV block and sends taps on both its frame and its label to the one click
 * listener supplied by the section factory.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class DownloadCVViewHolder extends TypedViewHolder
{
    static final int LAYOUT = R.layout.block_ad_download_cv;

    DownloadCVViewHolder(View itemView, View.OnClickListener clickListener)
    {
        super(itemView, LAYOUT);

        itemView.findViewById(R.id.fl_download_cv).setOnClickListener(clickListener);
        itemView.findViewById(R.id.tv_download_cv).setOnClickListener(clickListener);
    }
}
