/*
 * Holds the views of one company row and fills them from a Company each time the adapter binds it.
 * fill stores the company as the row tag, which the page's click handling reads. It shows or hides
 * the discount badge, marks joined companies with an icon and derives a status text from the
 * upload status and server id. It also reads the phone and image URL from the company's raw JSON
 * and loads the image, using the profile drawable as the fallback.
 */
package ng.jiji.app.pages.agent.companies.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.R;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

class AgentCompanyViewHolder extends RecyclerView.ViewHolder {

	public static final int LAYOUT = R.layout.item_agent_company_list;

	private final TextView discountView;
	private final TextView phoneView;
	private final TextView titleView;
	private final TextView dateView;
	private final TextView statusView;
	private ImageView imageView;

	AgentCompanyViewHolder(View view, View.OnClickListener clickListener){
		super(view);

		discountView = view.findViewById(R.id.discount);
		phoneView = view.findViewById(R.id.adPhone);
		titleView = view.findViewById(R.id.adTitle);
		imageView = view.findViewById(R.id.adImage);
		statusView = view.findViewById(R.id.adStatus);
		dateView = view.findViewById(R.id.adDate);

		view.setOnClickListener(clickListener);
	}

	public void fill(Company company, IImageLoaderHelper imageLoaderHelper){
		itemView.setTag(company);

		final JSONObject json = company.getData();

		if (company.hasDiscount()){
			discountView.setVisibility(View.VISIBLE);
			discountView.setText(company.getDiscountPercentText());
		} else {
			discountView.setVisibility(View.GONE);
		}

		titleView.setText(company.name());
		// Passing 0 means no icon, so a row for an unjoined company clears any icon left from
		// earlier binding.
		titleView.setCompoundDrawablesWithIntrinsicBounds(
			company.isJoined() ? R.drawable.join : 0, 0, 0, 0);

		dateView.setText(company.getDateCreated());

		// The status text is chosen in order. Status -1 shows the last error, or Upload error. A
		// positive real id with status 1 shows Activated or the SMS status; with any other status
		// it shows Waiting for update. Real id 0 shows Not uploaded yet. Any other case sets no
		// text.
		if (company.getStatus() == -1){
			String lastError = company.getLastError();
			if (lastError == null) lastError = "Upload error";

			statusView.setText(lastError);

		} else if (company.getRealId() > 0){
			if (company.getStatus() == 1){
				if (company.isActivated())
					statusView.setText("Activated");
				else
					statusView.setText(company.getSMSStatus());

			} else {
				statusView.setText("Waiting for update");
			}
		} else if (company.getRealId() == 0){
			statusView.setText("Not uploaded yet");
		}

		String phone = JSON.optString(json, "phone");
		phoneView.setText(phone);

		String imgUrl = null;
		// A missing or null image key skips the lookup and leads to the profile drawable.
		if (!json.isNull("image")){
			JSONObject imgJson = json.optJSONObject("image");
			imgUrl = JSON.optString(imgJson, "url");
		}

		if (imgUrl != null){
			// The loaded image and the profile placeholder are both centred inside the view and
			// sized by the page's best image size.
			imageLoaderHelper.getImageLoader().loadImageUrl(imgUrl,
				imageView, ImageView.ScaleType.CENTER_INSIDE,
				R.drawable.profile, ImageView.ScaleType.CENTER_INSIDE,
				imageLoaderHelper.getImageBestSize());
		} else {
			imageView.setImageResource(R.drawable.profile);
		}
	}
}
