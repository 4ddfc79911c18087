/*
 * Lazy-loading list page for adverts. It casts the shared adapter to AdvertAdapter and routes
 * clicks on advert rows and on their apply, message, call and top-ad buttons. Before leaving the
 * page it saves the scroll position at the tapped item. Contact actions go through an
 * AdvertListContactsManager that is created on first use. The adapter's finishing flag and its
 * image memory follow the page's start, stop and detach.
 */
package ng.jiji.app.common.page.list;

import android.view.View;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.adapters.BaseItemWithImagesAdapter;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.managers.adcontacts.AdvertListContactsManager;
import ng.jiji.app.managers.adcontacts.IAdvertListPage;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;

public abstract class BaseLazyAdvertListPage extends BaseLazyItemListPage implements IAdvertListPage {

	private AdvertListContactsManager adContactsManager;

	/**
	 * Unchecked cast, so a subclass's createAdapter must return an AdvertAdapter or each caller
	 * here throws ClassCastException.
	 */
	protected AdvertAdapter adapter(){
		return (AdvertAdapter)adapter;
	}

	@Override
	public AdvertListContactsManager getAdContactsManager() {
		// Created on first call, with this page passed in, and the same instance is returned
		// afterwards.
		if(adContactsManager == null)
			adContactsManager = new AdvertListContactsManager(this);
		return adContactsManager;
	}

	/**
	 * высота любого элемента списка, или 0, если они разные;
	 * используется для контроля видимости нижней панели.
	 * @return высота элемента списка или 0
	 */
	@Override
	protected int getItemViewHeight() {
		// Returns the adapter's getImageBestSize value. onVerticalScroll in BaseLazyItemListPage
		// compares it with the vertical scroll delta.
		return adapter != null ? adapter().getImageBestSize() : 0;
	}

	@Override
	public void onDetach() {
		// Frees the adapter's image memory before the superclass detaches the page.
		stopImageLoading();
		super.onDetach();
	}

	protected void stopImageLoading() {
		if(adapter != null)
			((BaseItemWithImagesAdapter)adapter).clearMemory();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An apply button tagged with an AdItem opens that advert with the apply action; an apply
		// button with any other tag falls through to the superclass.
		if (id == R.id.advert_apply) {
			if (v.getTag() != null && v.getTag() instanceof AdItem) {
				openAdvertAndApplyCV((AdItem) v.getTag());
			} else super.onClick(v);
		} else if (id == R.id.advert_msg) {
			openAdvertChat(v);
		} else if (id == R.id.advert_call) {
			openAdvertCall(v);
		} else if (id == R.id.topad) {
			getAdContactsManager().itemTopAd(this, callbacks, v);
		} else {
			// Any other view whose tag is an AdItem counts as a tap on the advert row.
			if (v.getTag() != null && v.getTag() instanceof AdItem)
				openAdvert((AdItem) v.getTag());
			else
				super.onClick(v);
		}
	}

	@Override
	public void onStop() {
		// The adapter is marked finishing on stop and unmarked on start, so the flag follows the
		// page's visibility.
		if(adapter != null)
			adapter().setFinishing(true);
		super.onStop();
	}

	@Override
	public void onStart() {
		if(adapter != null)
			adapter().setFinishing(false);
		super.onStart();
	}

	public void showAdverts(List<? extends IListItem> data, boolean clean) {
		hideLoadingError();
		// With clean, the image loader is reset and the whole list replaced; otherwise the data is
		// appended and its images precached. Either way, any retry panel is hidden first.
		if (clean){
			adapter().getImageLoader().reset();
			adapter().setItems(data);
		}
		else{
			adapter().appendItems(data);
			adapter().precacheImages(data);
		}
	}

	protected void saveListStateAtItem(IListItem item){
		// indexOf goes straight to saveScrollPosition; a negative result makes it derive the index
		// from the first fully visible row instead.
		saveScrollPosition(adapter().indexOf(item));
	}

	private void openAdvertCall(View v) {
		// The tag is cast to IListItem, so message and call buttons must be tagged with a list
		// item.
		saveListStateAtItem((IListItem)v.getTag());
		getAdContactsManager().itemCall(callbacks, v);
	}

	private void openAdvertChat(View v) {
		saveListStateAtItem((IListItem)v.getTag());
		getAdContactsManager().itemMessage(callbacks, v);
	}

	private void openAdvertAndApplyCV(AdItem ad) {
		saveListStateAtItem(ad);
		// AdItemListInfo pairs this page's referral with the ad's position in the list.
		open(RequestBuilder.makeAdvertWithAction(ad, "apply",
				new AdItemListInfo(getAdvertReferral(), ad.getListPosition())));
	}

	protected void openAdvert(AdItem ad) {
		saveListStateAtItem(ad);
		open(RequestBuilder.makeAdvert(ad,
				new AdItemListInfo(getAdvertReferral(), ad.getListPosition())));
	}

	@Override
	public void notifyAdvertChanged(AdItem ad){
		adapter().notifyAdvertChanged(ad);
	}

	@Override
	public abstract AdItemReferral getAdvertReferral();
}
