package ng.jiji.app.pages.profile_new.invite_friends;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.BaseApiResponseParser;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.utils.clipboard.ClipboardUtils;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

/**
 * Keeps the loaded invite info and the referral sums. Network callbacks check view for null
 * because they may arrive after the page is gone.
 */
class ProfileInvitePresenter extends BasePresenter<ProfileInvitePresenter.IView> {

    private ProfileInvitesInfo info;
    private ReferralProgramParams referralProgramParams;
    /**
     * Set when a copy is asked for before the link has loaded; the next load() answer hides the
     * progress and completes the copy.
     */
    private boolean linkCopyPending = false;

    public ProfileInvitePresenter(IView view) {
        super(view);
    }

    public void checkPermissionsAndInviteContacts() {
        if (ContextCompat.checkSelfPermission(view.getApplicationContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            inviteContacts();

        } else {
            view.showContactsPermissionRequiredDialog();
        }
    }

    public void inviteContacts() {
        Collection<String> phones = getContactList(view.getApplicationContext());
        // With no phone numbers, no request is sent and only a short message is shown.
        if (phones.isEmpty()) {
            view.showInstantMessage(1000, R.string.you_have_no_contact_to_invite);
            return;
        }

        view.callbacks().progressShow(R.string.loading);

        JSONObject request = new JSONObject();
        // A failure here is only logged, and the request is still sent.
        try {
            request.put("phones", JSON.stringArray(phones));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JijiApp.app().getApi().sendInvitationToFriends(request, new BaseApiResponseParser(),
                response -> {
                    // Wrapped so that a failure while hiding progress does not skip the result
                    // handling.
                    try {
                        if (view != null) {
                            view.callbacks().progressHide();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Only success is reported. On failure the progress is hidden and nothing else
                    // is shown.
                    if (response.isSuccess() && view != null) {
                        if (!view.handleError(response.getStatus(), response.getErrorBody())) {
                            view.showContactsInvitedSuccessfully();
                        }
                    }
                });
    }

    /**
     * Returns a set, so a number shared by several contacts is sent once. One phone query runs per
     * contact that has numbers.
     */
    private Set<String> getContactList(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        Set<String> contactList = new HashSet<>();

        // A null cursor or zero contacts gives an empty set.
        if ((cursor != null ? cursor.getCount() : 0) > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));

                if (cursor.getInt(cursor.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    if (pCur != null) {
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(
                                    pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (phoneNo != null && !phoneNo.isEmpty()) {
                                contactList.add(phoneNo);
                            }
                        }
                        pCur.close();
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactList;
    }

    public void setInitialData(PageRequest request) {
        // Stored prefs win. The bundled resource is the fallback, and if it fails to parse, both
        // sums become 0.
        JSONObject referralProgramParamsBody = JijiApp.app().getConfigProvider().getPrefs().getInviteFriendsData();
        if (referralProgramParamsBody == null) {
            try {
                referralProgramParamsBody = new JSONObject(
                        view.getApplicationContext().getString(R.string.referral_program_params));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        referralProgramParams = new ReferralProgramParams(referralProgramParamsBody);
    }

    public void present() {
        // The first render uses the configured sums; load() may replace them with server amounts.
        view.showSumsToEarn(referralProgramParams.getMyEarnSum(), referralProgramParams.getOtherEarnSum());
        load();
    }

    private void load() {
        JijiApp.app().getApi().getInvitedUsersInfo(new ProfileInvitesInfo.Parser(), response -> {
            // A copy tapped before this answer stops waiting, whatever the answer is.
            boolean copyPending = linkCopyPending;
            linkCopyPending = false;
            if (copyPending && view != null) {
                view.callbacks().progressHide();
            }
            if (view != null && !view.handleError(response.getStatus(), response.getErrorBody())) {
                info = response.getResult();
                if (info != null && info.isStatusOk()) {
                    // Server amounts override only when both are present.
                    if (info.hasEarnAmounts()) {
                        referralProgramParams.myEarnSum = info.getEarnAmount();
                        referralProgramParams.otherEarnSum = info.getOtherEarnAmount();
                        view.showSumsToEarn(info.getEarnAmount(), info.getOtherEarnAmount());
                    }

                    view.showReferralUrl(info.getReferralUrl());
                    view.showBonusEarned(info.getBonusEarned());
                    view.showInvitedContacts(info.getInvitedUsers(), 5);

                    // Retries the copy now that info is set, when the answer holds a link.
                    if (copyPending && info.getReferralUrl() != null) {
                        copyLink();
                    }
                }
            }
        });
    }

    public void copyLink() {
        if (info == null || info.getReferralUrl() == null) {
            // link not loaded yet: load it again, and copy it once loading completes
            linkCopyPending = true;
            view.callbacks().progressShow(R.string.loading);
            load();
            return;
        }
        linkCopyPending = false;
        ClipboardUtils.copyTextToClipboard(view.getApplicationContext(),
                "Install Jiji app", info.getReferralUrl());
        view.showLinkCopied(info.getReferralUrl());
    }

    public void showAllInvitedContacts() {
        // 1000 works as "show all". Only the "show more" item calls this, and that item appears
        // only after info has loaded.
        view.showInvitedContacts(info.getInvitedUsers(), 1000);
    }

    public void showInviteFriendsDetails() {
        view.showInviteFriendsInfoDialog(referralProgramParams.getMyEarnSum(), referralProgramParams.getOtherEarnSum());
    }

    public void share() {
        // Sharing does nothing until the invite info has loaded.
        if (info == null) {
            return;
        }
        Context c = view.getApplicationContext();
        String earnSumText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol()
                + " " + info.getOtherEarnAmount();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.referral_program_invitation_title_tmpl,
                earnSumText));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.referral_program_invitation_text_tmpl,
                info.getReferralUrl(), earnSumText));
        // The HTML text and its MIME type are added only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            sharingIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/html"});
            sharingIntent.putExtra(Intent.EXTRA_HTML_TEXT,
                    TextUtils.html(c.getString(R.string.referral_program_invitation_html_tmpl,
                            info.getReferralUrl(), earnSumText)));
        }
        view.showShareDialog(sharingIntent);
    }

    public void redeemEarnedMoney() {
        if (info == null) {
            return;
        }
        String phone = JijiApp.app().getProfileManager().getProfile().getPhone();
        if (phone == null || phone.isEmpty()) {
            // This placeholder also goes into the analytics event.
            phone = "your phone number";
        }
        String amount = String.valueOf(info.getBonusEarned());

        // A redeem here only logs an event and uploads pending data. The success dialog shows
        // whatever the upload outcome.
        Event.SimpleTagEvent redeemEvent = new Event.SimpleTagEvent("invite_friends_redeem", phone, amount);
        JijiApp.app().getEventsManager().log(redeemEvent);
        JijiApp.app().getEventsManager().uploadAllPendingData();

        view.showRedeemRequestedSuccessfully(phone, amount);
    }

    interface IView extends IBasePageView {

        void showInviteFriendsInfoDialog(long myEarnSum, long otherEarnSum);

        void showShareDialog(Intent shareIntent);

        void showReferralUrl(String referralUrl);

        void showLinkCopied(String referralUrl);

        void showContactsPermissionRequiredDialog();

        void showBonusEarned(long amount);

        void showInvitedContacts(List<InvitedUser> invitedUsers, int limit);

        void showRedeemRequestedSuccessfully(String phone, String amount);

        void showContactsInvitedSuccessfully();

        void showSumsToEarn(long myEarnSum, long otherEarnSum);
    }
}
