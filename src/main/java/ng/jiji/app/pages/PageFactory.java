/*
 * Turns a PageRequest into a fresh BasePage by comparing the request's layout resource id with a
 * long chain of known layouts; the first equal branch decides the page type. A request that still
 * needs downloading, or whose layout matches no branch, gets a NoConnectionPage, so the method
 * never returns null. Most branches call a no-argument constructor; a few pass the request's id,
 * params, extra string or extra data to a static factory instead. The advert branch reads the
 * first data item as JSON to derive the advert id, category, top category and whether the ad
 * belongs to the signed-in user. It builds referral info from the delegate and from custom request
 * arguments. Every page, fallback included, has the request attached before it is returned.
 */
package ng.jiji.app.pages;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.CustomPageRequest;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.navigation.IPageFactoryDelegate;
import ng.jiji.app.pages.advert.views.BaseAdvertPage;
import ng.jiji.app.pages.agent.companies.view.AgentCompaniesPage;
import ng.jiji.app.pages.agent.companies_search.AgentSearchCompaniesPage;
import ng.jiji.app.pages.agent.company.view.AgentCompanyPage;
import ng.jiji.app.pages.agent.company_create_invoice.AgentCompanyCreateInvoicePage;
import ng.jiji.app.pages.agent.company_invoices.AgentCompanyInvoicesPage;
import ng.jiji.app.pages.agent.company_stats.AgentCompanyStatsPage;
import ng.jiji.app.pages.agent.postcompany.view.AgentAddCompanyPage;
import ng.jiji.app.pages.agent.reports.AgentKPIPackagesPage;
import ng.jiji.app.pages.agent.reports.AgentKPIProgressPage;
import ng.jiji.app.pages.agent.reports.AgentKPIQualityPollPage;
import ng.jiji.app.pages.agent.reports.AgentKPIReportPage;
import ng.jiji.app.pages.agent.reports.AgentKPISummaryPage;
import ng.jiji.app.pages.agent.reports.AgentKPITeamleadPage;
import ng.jiji.app.pages.agent.visit_companies.AgentCarCompaniesPage;
import ng.jiji.app.pages.agent.visit_company.AgentCarCompanyPage;
import ng.jiji.app.pages.agent.visit_company_events.AgentCarCompanyEventsPage;
import ng.jiji.app.pages.agent.visit_company_visits.AgentCarCompanyVisitsPage;
import ng.jiji.app.pages.auth.AuthorizationListPage;
import ng.jiji.app.pages.auth.ConfirmEmailPage;
import ng.jiji.app.pages.auth.ProfileSignInPage;
import ng.jiji.app.pages.auth.ProfileSignUpPage;
import ng.jiji.app.pages.blocked_user.view.BlockedPage;
import ng.jiji.app.pages.blocked_user.view.SubmitDocumentsPage;
import ng.jiji.app.pages.chat.view.AdvertChatPage;
import ng.jiji.app.pages.chatrooms.view.MessagesPage;
import ng.jiji.app.pages.demo.DemoChatPage;
import ng.jiji.app.pages.favorites.FavoriteSearchesPage;
import ng.jiji.app.pages.favorites.FavoritesPage;
import ng.jiji.app.pages.home.views.HomeCategoriesPage;
import ng.jiji.app.pages.home.views.SubCategoriesPage;
import ng.jiji.app.pages.info.AboutPage;
import ng.jiji.app.pages.info.FAQListPage;
import ng.jiji.app.pages.info.StaticWebPage;
import ng.jiji.app.pages.info.WebActionPage;
import ng.jiji.app.pages.info.WebLinkedPage;
import ng.jiji.app.pages.info.WebSitePage;
import ng.jiji.app.pages.info.hiring.views.HiringPage;
import ng.jiji.app.pages.lists.LandingPage;
import ng.jiji.app.pages.lists.PushRecommendationsPage;
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdsListPage;
import ng.jiji.app.pages.opinions.create.CreateOpinionPage;
import ng.jiji.app.pages.opinions.received.ReceivedOpinionsPage;
import ng.jiji.app.pages.opinions.seller.SellerOpinionsPage;
import ng.jiji.app.pages.opinions.sent.SentOpinionsPage;
import ng.jiji.app.pages.postad.views.PostAdPage;
import ng.jiji.app.pages.postad.views.PostCVPage;
import ng.jiji.app.pages.premium.BuyWebPage;
import ng.jiji.app.pages.premium.home.view.CatPremiumServicesHomePage;
import ng.jiji.app.pages.premium.landing.CatPremiumServicesAboutPage;
import ng.jiji.app.pages.premium.mysubscription.view.CatPremiumSubscriptionPage;
import ng.jiji.app.pages.premium.recharge_balance.RechargeBalancePage;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.pages.premium.recommendations.PremiumRecommendationsPage;
import ng.jiji.app.pages.premium.services.view.CatPremiumServicesPage;
import ng.jiji.app.pages.price_valuation.PriceValuationPage;
import ng.jiji.app.pages.profile.ad_followers.AdvertFollowersPage;
import ng.jiji.app.pages.profile_new.delivery.DeliveryCreateOrderPage;
import ng.jiji.app.pages.profile.delivery_old.AdvertDeliveryPage;
import ng.jiji.app.pages.profile.delivery_old.OrdersPage;
import ng.jiji.app.pages.profile_new.delivery_orders.DeliveryOrderPage;
import ng.jiji.app.pages.profile_new.delivery_orders.DeliveryOrdersPage;
import ng.jiji.app.pages.profile_new.followers.UserSocialPage;
import ng.jiji.app.pages.profile_new.invite_friends.ProfileInviteFriendsPage;
import ng.jiji.app.pages.profile_new.leads.LeadsPage;
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPage;
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPage;
import ng.jiji.app.pages.profile_new.move_booster.MyAdsBoostersPage;
import ng.jiji.app.pages.profile.notifications.GuestNotificationsPage;
import ng.jiji.app.pages.profile.notifications.group.GroupNotificationsPage;
import ng.jiji.app.pages.profile.notifications.jiji_notifications.JijiNotificationsPage;
import ng.jiji.app.pages.profile.profile.ProfileHomePage;
import ng.jiji.app.pages.profile_new.profile_ads.ProfileAdvertsPage;
import ng.jiji.app.pages.profile_new.profile_stats.ProfileStatsPage;
import ng.jiji.app.pages.profile_new.profile.ProfileHomePageV2;
import ng.jiji.app.pages.recently_viewed.RecentlyViewedAdsPage;
import ng.jiji.app.pages.report_abuse.ReportAbusePage;
import ng.jiji.app.pages.search.views.SearchAdsPage;
import ng.jiji.app.pages.search_history.SearchHistoryPageNew;
import ng.jiji.app.pages.seller.SellerPage;
import ng.jiji.app.pages.settings.UserSettingsChatPage;
import ng.jiji.app.pages.settings.UserSettingsDeliveryPage;
import ng.jiji.app.pages.settings.UserSettingsFeedbackPage;
import ng.jiji.app.pages.settings.UserSettingsListPage;
import ng.jiji.app.pages.settings.UserSettingsSocialPage;
import ng.jiji.app.pages.settings.change_password.UserSettingsChangePasswordPage;
import ng.jiji.app.pages.settings.change_phone.UserSettingsPhonePage;
import ng.jiji.app.pages.settings.company_settings.UserCompanySettingsPage;
import ng.jiji.app.pages.settings.confirm_phone.ConfirmPhoneNumberPage;
import ng.jiji.app.pages.settings.delete_user.UserDeleteAccountPage;
import ng.jiji.app.pages.settings.forgot_password.UserForgotPasswordPage;
import ng.jiji.app.pages.settings.toggle_notifications.UserSettingsNotificationsPage;
import ng.jiji.app.pages.settings.user_settings.UserSettingsPage;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public final class PageFactory implements IPageFactory {

	/**
	 * Delegate consulted only by the advert branch, to supply referral info; it is held for the
	 * factory's lifetime.
	 */
	private final IPageFactoryDelegate manager;

	public PageFactory(IPageFactoryDelegate pageFactoryDelegate) {
		super();
		this.manager = pageFactoryDelegate;
	}
	
	/**
	 * Each call builds a new page instance; nothing is cached between calls, so two identical
	 * requests give two separate pages.
	 */
	@Override
	public BasePage createPageForRequest(PageRequest request) {
		
		BasePage page;

		// Checked before any layout comparison, so a request that reports it should download
		// always gets the no-connection page whatever its layout is.
		if (request.shouldDownload()) {
			page = new NoConnectionPage();
		} else if (request.layout == R.layout.fragment_leads_page) {
			page = new LeadsPage();
        } else if (request.layout == R.layout.fragment_advert_leads) {
            page = new AdvertLeadsPage();
        } else if (request.layout == R.layout.fragment_leads_handling_page) {
			page = new LeadsHandlingPage();
		} else if (request.layout == R.layout.fragment_invite_friends) {
			page = new ProfileInviteFriendsPage();
		} else if (request.layout == R.layout.fragment_recharge_balance) {
			page = new RechargeBalancePage();
		} else if (request.layout == R.layout.fragment_delete_account) {
			page = new UserDeleteAccountPage();
		} else if (request.layout == R.layout.fragment_confirm_phone) {
			page = new ConfirmPhoneNumberPage();
		} else if (request.layout == R.layout.fragment_cat_premium_services) {
			page = new CatPremiumServicesPage();
		} else if (request.layout == R.layout.fragment_cat_premium_home) {
			page = new CatPremiumServicesHomePage();
		} else if (request.layout == R.layout.fragment_cat_premium_about) {
			page = new CatPremiumServicesAboutPage();
		} else if (request.layout == R.layout.fragment_premium_picker) {
			// The request's extra string names a PickerOrigin constant; valueOf throws for an
			// unknown name and for null, and both cases are caught. For example, an extra of "foo"
			// or no extra at all gives PREMIUM_PACKAGES.
			PickerOrigin origin;
			try {
				origin = PickerOrigin.valueOf(request.getExtra());
			} catch (Exception ignored) {
				origin = PickerOrigin.PREMIUM_PACKAGES;
			}
			// The request id is passed along with the resolved origin, so the page receives both
			// the entry point and the item it concerns.
			page = PremiumRecommendationsPage.newInstance(origin, request.getId());
		} else if (request.layout == R.layout.fragment_user_settings_delivery) {
			page = UserSettingsDeliveryPage.newInstance(request.getParams());
		} else if (request.layout == R.layout.fragment_delivery) {
			page = new DeliveryCreateOrderPage();
		} else if (request.layout == R.layout.fragment_delivery_orders) {
			page = new DeliveryOrdersPage();
		} else if (request.layout == R.layout.fragment_delivery_order) {
			page = new DeliveryOrderPage();
		} else if (request.layout == R.layout.fragment_advert_delivery) {
			// The extra data must be a JSONObject or null; any other type makes this cast throw
			// ClassCastException, which is not caught here.
			page = AdvertDeliveryPage.newInstance(request.getParams(), (JSONObject) request.getExtraData());
		} else if (request.layout == R.layout.fragment_delivery_home) {
			page = new OrdersPage();
		} else if (request.layout == R.layout.fragment_leave_opinion) {
			page = new CreateOpinionPage();
		} else if (request.layout == R.layout.fragment_seller_opinions) {
			page = new SellerOpinionsPage();
		} else if (request.layout == R.layout.fragment_received_opinions) {
			page = new ReceivedOpinionsPage();
		} else if (request.layout == R.layout.fragment_sent_opinions) {
			page = new SentOpinionsPage();
		} else if (request.layout == R.layout.fragment_subscriptions) {
			page = new FavoriteSearchesPage();
		} else if (request.layout == R.layout.fragment_favorites) {
			page = new FavoritesPage();
		} else if (request.layout == R.layout.fragment_categories) {
			page = new HomeCategoriesPage();
		} else if (request.layout == R.layout.fragment_subcategories) {
			page = new SubCategoriesPage();
		} else if (request.layout == R.layout.fragment_lp_ads) {
			page = new LandingPage();
		} else if (request.layout == R.layout.fragment_adverts_top_category) {
			// Same list page as the generic adverts layout below, but scoped through its factory
			// to the top category whose id the request carries.
			page = SearchAdsPage.newInstanceWithinTopCategory(request.getId());
		} else if (request.layout == R.layout.fragment_price_valuation) {
			page = new PriceValuationPage();
		} else if (request.layout == R.layout.fragment_profile_home) {
			// The two profile home layouts map to different page classes, so the layout chosen by
			// the caller selects the profile page version.
			page = new ProfileHomePage();
		} else if (request.layout == R.layout.fragment_profile_home_v2) {
			page = new ProfileHomePageV2();
		} else if (request.layout == R.layout.fragment_adverts) {
			page = new SearchAdsPage();
		} else if (request.layout == R.layout.fragment_ad) {
			
			// These defaults are what the advert page receives when parsing fails. Values assigned
			// before the failing step are kept: if category_id is missing, advertId and isUserAd
			// are already set, while both category ids stay 0.
			boolean isUserAd = false;
			int advertId = 0;
			int advertCategoryId = 0;
			
			int topCategoryId = 0;
			boolean advertParsed = false;
			
			try {
				// Throws when the data list is null or empty or the first item is not a
				// JSONObject; the catch below swallows it and the defaults remain.
				final JSONObject advert = (JSONObject) request.getData().get(0);
				advertId = advert.optInt("id", 0);
				// True when user_id matches the signed-in user's id, or when is_user_ad is true.
				// For example, user_id 42 with current user 42 gives true. The has() check stops
				// an advert with no user_id from matching through optInt's default of 0.
				isUserAd = (advert.has("user_id")
						&& advert.optInt("user_id", 0) == JijiApp.app().getProfileManager().getJijiUserId())
						|| advert.optBoolean("is_user_ad", false);
				// Unlike the optInt calls above, getInt throws when category_id is absent or not
				// numeric, so a category is required before advertParsed can become true.
				advertCategoryId = advert.getInt("category_id");
				// Depends on the categories provider already knowing this category; any exception
				// it throws is swallowed like the parsing errors.
				topCategoryId = JijiApp.app().getCategoriesProvider().getTopCategoryId(advertCategoryId);
				// Set only after every read above has succeeded; it gates whether the delegate's
				// referral info is used.
				advertParsed = true;
			} catch (Exception e) {
				// do nothing
			}
			
			// referral info is only taken from the manager when the advert data was read completely
			String[] referralInfo = new String[]{"adslist", "0"};
			if (advertParsed) {
				try {
					// An exception from the delegate keeps the defaults. Slots 0 and 1 are written
					// below, so the returned array needs at least two elements.
					referralInfo = manager.referalInfo();
				} catch (Exception e) {
					// keep the default referral info
				}
			}
			
			// Only custom requests carry args, and their values override the referral info from
			// the default or the delegate. For example, args {"referral":"push","position":3} turn
			// the default into ["push","3"].
			if (request instanceof CustomPageRequest) {
				CustomPageRequest custom = (CustomPageRequest) request;
				JSONObject args = custom.getArgs();
				if (args != null) {
					// The current slot value is passed as the fallback for the "referral" key.
					referralInfo[0] = JSON.optString(args, "referral", referralInfo[0]);
					// Checked first so that an args object without "position" leaves slot 1
					// untouched instead of overwriting it with "0"; a non-numeric position still
					// becomes "0" through optInt.
					if (args.has("position")) {
						referralInfo[1] = String.valueOf(args.optInt("position", 0));
					}
				}
			}

			// Receives the derived ids and ownership flag even when parsing failed part-way, so
			// the advert page may get an id of 0 or category ids of 0.
			page = BaseAdvertPage.newInstance(advertId, advertCategoryId, topCategoryId, isUserAd, referralInfo);
		} else if (request.layout == R.layout.fragment_my_ads) {
			page = new ProfileAdvertsPage();
		} else if (request.layout == R.layout.fragment_user_settings_company) {
			page = new UserCompanySettingsPage();
		} else if (request.layout == R.layout.fragment_user_settings_social) {
			page = new UserSettingsSocialPage();
		} else if (request.layout == R.layout.fragment_user_settings_change_pw) {
			page = new UserSettingsChangePasswordPage();
		} else if (request.layout == R.layout.fragment_user_settings) {
			page = new UserSettingsPage();
		} else if (request.layout == R.layout.fragment_user_settings_list) {
			page = new UserSettingsListPage();
		} else if (request.layout == R.layout.fragment_user_dialogs) {
			page = new MessagesPage();
		} else if (request.layout == R.layout.fragment_user_jiji_notifications) {
			page = new JijiNotificationsPage();
		} else if (request.layout == R.layout.fragment_user_advert_chat) {
			page = new AdvertChatPage();
		} else if (request.layout == R.layout.fragment_user_social) {
			page = new UserSocialPage();
		} else if (request.layout == R.layout.fragment_signin_new) {
			page = new ProfileSignInPage();
		} else if (request.layout == R.layout.fragment_signup_new) {
			page = new ProfileSignUpPage();
		} else if (request.layout == R.layout.fragment_authorization_list) {
			page = new AuthorizationListPage();
		} else if (request.layout == R.layout.fragment_seller_ads) {
			page = new SellerPage();
		} else if (request.layout == R.layout.fragment_ad_view_history) {
			page = new RecentlyViewedAdsPage();
		} else if (request.layout == R.layout.fragment_asset_web) {
			page = new StaticWebPage();
		} else if (request.layout == R.layout.fragment_about) {
			page = new AboutPage();
		} else if (request.layout == R.layout.fragment_blocked) {
			page = new BlockedPage();
		} else if (request.layout == R.layout.fragment_submit_documents) {
			page = new SubmitDocumentsPage();
		} else if (request.layout == R.layout.fragment_abuse) {
			page = new ReportAbusePage();
		} else if (request.layout == R.layout.fragment_cat_premium_subscription) {
			page = new CatPremiumSubscriptionPage();
		} else if (request.layout == R.layout.fragment_user_notifications_specific_type) {
			page = new GroupNotificationsPage();
		} else if (request.layout == R.layout.fragment_confirm_email) {
			page = new ConfirmEmailPage();
		} else if (request.layout == R.layout.fragment_push_recommendations) {
			page = new PushRecommendationsPage();
		} else if (request.layout == R.layout.fragment_profile_stats) {
			page = new ProfileStatsPage();
		} else if (request.layout == R.layout.fragment_agent_companies) {
			page = new AgentCompaniesPage();
		} else if (request.layout == R.layout.fragment_agent_add_company) {
			page = new AgentAddCompanyPage();
		} else if (request.layout == R.layout.fragment_agent_search) {
			page = new AgentSearchCompaniesPage();
		} else if (request.layout == R.layout.fragment_agent_company) {
			page = new AgentCompanyPage();
		} else if (request.layout == R.layout.fragment_agent_car_companies) {
			page = new AgentCarCompaniesPage();
		} else if (request.layout == R.layout.fragment_agent_car_company) {
			page = new AgentCarCompanyPage();
		} else if (request.layout == R.layout.fragment_agent_car_company_events) {
			page = new AgentCarCompanyEventsPage();
		} else if (request.layout == R.layout.fragment_agent_car_company_visits) {
			page = new AgentCarCompanyVisitsPage();
		} else if (request.layout == R.layout.fragment_user_buy_web) {
			page = new BuyWebPage();
		} else if (request.layout == R.layout.fragment_agent_kpi_progress) {
			page = new AgentKPIProgressPage();
		} else if (request.layout == R.layout.fragment_agent_kpi_team) {
			page = new AgentKPITeamleadPage();
		} else if (request.layout == R.layout.fragment_agent_kpi_report) {
			page = new AgentKPIReportPage();
		} else if (request.layout == R.layout.fragment_agent_kpi_summary) {
			page = new AgentKPISummaryPage();
		} else if (request.layout == R.layout.fragment_agent_kpi_quality_poll) {
			page = new AgentKPIQualityPollPage();
		} else if (request.layout == R.layout.fragment_agent_kpi_packages) {
			page = new AgentKPIPackagesPage();
		} else if (request.layout == R.layout.fragment_notifications) {
			page = new GuestNotificationsPage();
		} else if (request.layout == R.layout.fragment_faq_home) {
			page = new FAQListPage();
		} else if (request.layout == R.layout.fragment_agent_company_invoices) {
            page = new AgentCompanyInvoicesPage();
		} else if (request.layout == R.layout.fragment_user_settings_phone) {
            page = new UserSettingsPhonePage();
		} else if (request.layout == R.layout.fragment_agent_company_create_invoice) {
            page = new AgentCompanyCreateInvoicePage();
		} else if (request.layout == R.layout.fragment_agent_company_stats) {
            page = new AgentCompanyStatsPage();
		} else if (request.layout == R.layout.fragment_web_site) {
			page = new WebSitePage();
		} else if (request.layout == R.layout.fragment_web_action) {
			page = new WebActionPage();
		} else if (request.layout == R.layout.fragment_web_listing) {
			page = new WebLinkedPage();
		} else if (request.layout == R.layout.fragment_manage_notifications) {
            page = new UserSettingsNotificationsPage();
		} else if (request.layout == R.layout.fragment_user_settings_chat) {
            page = new UserSettingsChatPage();
        } else if (request.layout == R.layout.fragment_user_settings_feedback) {
			page = new UserSettingsFeedbackPage();
		} else if (request.layout == R.layout.fragment_search_history_new) {
			page = new SearchHistoryPageNew();
        } else if (request.layout == R.layout.fragment_dynamic_ads) {
            page = new DynamicAdsListPage();
        } else if (request.layout == R.layout.fragment_post_ad_new) {
        	page = new PostAdPage();
        } else if (request.layout == R.layout.fragment_post_cv_new) {
        	page = new PostCVPage();
        } else if (request.layout == R.layout.fragment_user_forgot_password) {
			page = new UserForgotPasswordPage();
		} else if (request.layout == R.layout.fragment_hiring_jiji) {
			page = new HiringPage();
		} else if (request.layout == R.layout.fragment_demo_chat) {
			page = new DemoChatPage();
		} else if (request.layout == R.layout.fragment_my_ads_boosters) {
			page = new MyAdsBoostersPage();
		} else if (request.layout == R.layout.fragment_ad_followers) {
			page = new AdvertFollowersPage();
		} else {
			page = new NoConnectionPage();
		}
		// Runs for every branch, including both no-connection cases, so each page can read its
		// request's data, params and args after creation.
		page.setRequest(request);
		return page;
	}

}
