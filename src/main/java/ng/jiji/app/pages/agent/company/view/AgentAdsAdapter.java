/*
 * Binds AgentAd items into a RecyclerView through AgentAdvertItemHolder and adds a coloured status
 * line derived from each ad's sync state. The four status colours are read from resources once, in
 * the constructor.
 */
package ng.jiji.app.pages.agent.company.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.app.R;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.utils.json.JSON;
import ng.jiji.views.adapters.BaseItemAdapter;

public class AgentAdsAdapter extends BaseItemAdapter<AgentAd, AgentAdvertItemHolder> {

    private int colorOnline;
    private int colorOfflne;
    private int colorError;
    private int colorUpdated;

    private IImageLoaderHelper imageLoaderHelper;

    AgentAdsAdapter(Context context, IImageLoaderHelper imageLoaderHelper, View.OnClickListener callback) {
        super(context, callback);
        this.imageLoaderHelper = imageLoaderHelper;
        colorOnline = context.getResources().getColor(R.color.green);
        colorOfflne = context.getResources().getColor(R.color.silver_text);
        colorError = context.getResources().getColor(R.color.red_button);
        colorUpdated = context.getResources().getColor(R.color.orange_button);
    }

    @Override
    protected int getItemLayout(AgentAd item) {
        return AgentAdvertItemHolder.LAYOUT;
    }

    @Override
    protected AgentAdvertItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every item reports the same layout as its view type, so this branch builds each row.
        // Other types go to the base class.
        if (viewType == AgentAdvertItemHolder.LAYOUT) {
            return new AgentAdvertItemHolder(inflate(AgentAdvertItemHolder.LAYOUT, parent), listener);
        } else {
            return super.onCreateItemViewHolder(parent, viewType);
        }
    }

    /**
     * Status rules: mStatus -1 shows lastError, else the data's "last_error", else "Error", in
     * red. A positive remote id shows the server status in green when mStatus is 1, otherwise
     * "Waiting for update" in orange. Remote id 0 shows "Waiting for publish" in silver. A
     * negative id with any other mStatus sets no status.
     */
    @Override
    protected void onBindItemViewHolder(AgentAdvertItemHolder holder, int position) {
        AgentAd ad = getItemAt(position);
        holder.fillAd(ad, imageLoaderHelper);

        if (ad.mStatus == -1) {
            holder.fillStatus(ad.lastError != null ? ad.lastError :
                    JSON.optString(ad.data, "last_error", "Error"), colorError);
        } else if (ad.remoteId > 0) {
            if (ad.mStatus == 1) {
                holder.fillStatus(JSON.optString(ad.data, "status"), colorOnline);
            } else {
                holder.fillStatus("Waiting for update", colorUpdated);
            }
        } else if (ad.remoteId == 0) {
            holder.fillStatus("Waiting for publish", colorOfflne);
        }
    }
}
