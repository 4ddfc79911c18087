package ng.jiji.app.pages.agent.visit_company;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import ng.jiji.agent.entities.CompanyInfo;
import ng.jiji.agent.entities.CompanyVisitInfo;
import ng.jiji.app.R;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a company's info and discount blocks. Each field is filled inside its own try, so a
 * missing or mistyped JSON key leaves only that view unfilled and the rest still render.
 */
class CompanyInfoViewHolder {

	private TextView title, regDate;
	private LinearLayout phonesContainer;
	private Button stats;
	private TextView eventsLabel, servicesLabel;
	private LinearLayout visitsContainer;
	private TextView visitDate, companyLastVisit;
	private RadioButton mediumRating;

	private View discountBlock, discountSeeAll;
	private TextView discountTitle, discountPackages;

	CompanyInfoViewHolder(View top, View.OnClickListener onClickListener) {
		title = (TextView) top.findViewById(R.id.companyName);
		regDate = (TextView) top.findViewById(R.id.companyRegDate);
		phonesContainer = (LinearLayout) top.findViewById(R.id.companyPhones);
		stats = (Button) top.findViewById(R.id.companyStats);
		eventsLabel = (TextView) top.findViewById(R.id.companyEvents);
		servicesLabel = (TextView) top.findViewById(R.id.companyServices);
		visitsContainer = (LinearLayout) top.findViewById(R.id.companyVisits);
		visitDate = (TextView) top.findViewById(R.id.visitDate);
		companyLastVisit = (TextView) top.findViewById(R.id.companyLastVisit);
		mediumRating = (RadioButton) top.findViewById(R.id.mediumRating);

		// discounts
		discountBlock = top.findViewById(R.id.block_company_discount);
		discountPackages = (TextView) discountBlock.findViewById(R.id.discount_packages);
		discountTitle = (TextView) discountBlock.findViewById(R.id.discount_title);
		discountSeeAll = discountBlock.findViewById(R.id.see_all);
		discountSeeAll.setOnClickListener(this::expandDiscountPackages);

		top.findViewById(R.id.company_create_invoice).setOnClickListener(onClickListener);

		// All these views share one listener, which tells them apart by view id. Null entries are
		// skipped, so a layout without some of these ids still wires the rest.
		for (View v : new View[]{
				visitsContainer,
				eventsLabel,
				stats,
				visitDate,
				top.findViewById(R.id.companyAllEvents),
				top.findViewById(R.id.all_visits),
				top.findViewById(R.id.appointVisit),
				top.findViewById(R.id.saveVisit)
		}) {
			if (v != null) {
				v.setOnClickListener(onClickListener);
			}
		}
	}

	/**
	 * Clears the collapsed height cap set in fillDiscounts and hides the button, so the whole list
	 * shows. Only another fillDiscounts call collapses it again.
	 */
	private void expandDiscountPackages(View view) {
		discountSeeAll.setVisibility(View.GONE);
		discountPackages.setMaxHeight(Integer.MAX_VALUE);
	}

	public void fillCompany(Context context, CompanyInfo ci, View.OnClickListener onClickListener) {
		try {
			title.setText(ci.getInfo().getString("name"));
			String potential = ci.getInfo().getString("potential");
			// A high potential and an active package both get the h icon. Medium gets m, and any
			// other value gets l. If "potential" is absent, getString throws and the name stays
			// with no icon.
			if(potential.equals("high")) {
				title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.h, 0, 0, 0);
			}else if(ci.hasActivePackage()){
				title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.h, 0, 0, 0);
			}else if(potential.equals("medium")){
				title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m, 0, 0, 0);
			}else {
				title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.l, 0, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(regDate != null) {
				regDate.setText("Registered on\n" + ci.getInfo().getString("date_created"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			float dp = context.getResources().getDisplayMetrics().density;

			if(phonesContainer != null) {
				phonesContainer.removeAllViews();
				JSONArray phones = ci.getInfo().optJSONArray("phones");
				if(phones != null && phones.length() > 0) {
					for (int i = 0; i < phones.length(); i++) {
						Button b = new Button(context);
						b.setBackgroundResource(R.drawable.green_rounded_sel);
						b.setTextColor(context.getResources().getColor(R.color.white));
						b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_white, 0, 0, 0);
						// Pixel sizes are dp times density, truncated by the int cast. For
						// example, 6dp at density 2.0 gives 12 px.
						int dPadding = (int) (6f * dp);
						b.setCompoundDrawablePadding(dPadding);
						b.setText(phones.getString(i));
						b.setOnClickListener(onClickListener);
						// Every phone button carries the same id. The listener identifies the
						// number through the tag.
						b.setId(R.id.companyPhone);
						b.setTag(phones.getString(i));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (30f * dp));
						// The margin goes only between buttons, never above the first one.
						if (i > 0) {
							lp.topMargin = (int) (8f * dp);
						}
						b.setLayoutParams(lp);
						int dp20 = (int) (20f * dp);
						b.setMinimumHeight(dp20);
						b.setMinimumWidth(dp20);
						b.setPadding(dPadding, 0, dPadding, 0);
						b.setGravity(Gravity.CENTER);

						phonesContainer.addView(b);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			stats.setText(ci.getInfo().getInt("active_ads_count") + " active ads >>");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String es = "";
			for (JSONObject e : ci.getEvents())
				es += e.getString("name") + " on " + e.getString("date") + "\n";
			eventsLabel.setText(es.isEmpty() ? "No events yet" : es);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String ss = "";
			for (JSONObject s : ci.getServices())
				ss += (s.getBoolean("trial") ? "Trial " : "") + s.getString("name") + " (" + s.getString("created") + "-" + s.getString("until") + ")\n";
			servicesLabel.setText(ss.isEmpty() ? "No Paid Services yet" : ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		try {
			// Old visit rows are cleared first, so a refill does not stack them. At most the first
			// four visits are shown.
			visitsContainer.removeAllViewsInLayout();
			int
				visitsCount = Math.min(4, ci.getVisits().size());

			for(int vi = 0; vi < visitsCount; vi++) {
				JSONObject v = ci.getVisits().get(vi);
				View vv = inflater.inflate(R.layout.item_agent_car_company_visit, visitsContainer, false);

				TextView adTitle = (TextView) vv.findViewById(R.id.adTitle);
				adTitle.setText(v.getString("comment"));
				if(!v.isNull("potential") && v.getString("potential").equals("medium"))
					adTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m, 0, 0, 0);
				else
					adTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.l, 0, 0, 0);

				((TextView) vv.findViewById(R.id.adDate)).setText(v.getString("date").replace(',', '\n'));
				vv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				visitsContainer.addView(vv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(ci.getInfo().isNull("date_next_visit"))
				visitDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((GregorianCalendar.getInstance().getTime())));
			else
				visitDate.setText(DateUtils.dateReformat(ci.getInfo().getString("date_next_visit"), "MMM dd yyyy", "yyyy-MM-dd"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Calendar.MONTH is zero-based and is used directly as the array index.
			String month = TextUtils.monthString[GregorianCalendar.getInstance().get(Calendar.MONTH)];
			int visitsCount = ci.getInfo().getInt("this_month_visits_count");
			// The text carries bold and <br/> tags and is passed through TextUtils.html before
			// display.
			String text = visitsCount > 0 ? "You have visited this company <b>" + visitsCount + "</b> times in <b>" + month + "</b>" : "You haven't visited this company in <b>" + month + "</b>";
			text += ci.getInfo().isNull("date_next_visit") ? "\n<br/>You didn't plan to visit this company in <b>" + month + "</b>" : "\n<br/>You're going to visit this company on <b>" + ci.getInfo().getString("date_next_visit") + "</b>";
			companyLastVisit.setText(TextUtils.html(text));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Any potential other than low, high included, checks the medium button. Null or low
			// leaves the button as it was.
			if(!ci.getInfo().isNull("potential") && !ci.getInfo().getString("potential").equals("low"))
				mediumRating.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillDiscounts(CompanyVisitInfo visitInfo) {
		// The block shows only when all three checks hold. Otherwise the whole block is hidden.
		if (visitInfo != null && visitInfo.hasDiscount() && visitInfo.hasDiscountInfo()) {
			discountBlock.setVisibility(View.VISIBLE);
			discountTitle.setText(visitInfo.getDiscountTitle());

			JSONArray packages = visitInfo.getDiscountPackages();
			if (packages != null && packages.length() > 0) {
				discountPackages.setVisibility(View.VISIBLE);

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < packages.length(); ++i) {
					if (i > 0) {
						sb.append("<br>");
					}
					sb.append(packages.optString(i));
				}
				discountPackages.setText(TextUtils.html(sb.toString()));

				// With five or more packages, the list is capped at a fixed height and "see all"
				// is shown. With four or fewer, the cap is reset so an earlier collapse or expand
				// does not carry over.
				if (packages.length() > 4) {
					// limit the height of the packages list and show more button
					discountPackages.setMaxHeight(discountPackages.getResources()
						.getDimensionPixelSize(R.dimen.agent_collapsed_packages_height));
					discountSeeAll.setVisibility(View.VISIBLE);
				} else {
					// no need to show more button
					discountPackages.setMaxHeight(Integer.MAX_VALUE);
					discountSeeAll.setVisibility(View.GONE);
				}
			} else {
				// no packages info
				discountPackages.setVisibility(View.GONE);
				discountSeeAll.setVisibility(View.GONE);
			}
		} else {
			// no discount here
			discountBlock.setVisibility(View.GONE);
		}
	}

}
