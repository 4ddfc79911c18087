/*
 * Renders the invite-friends screen and forwards each user action to a ProfileInvitePresenter,
 * which calls back through the IView methods here to fill the views. onViewCreated binds the views
 * first, then creates the presenter, hands it the page request and calls present, so every
 * callback can rely on the bound fields. Sums are shown as the configured currency symbol, a space
 * and the raw number. Contact invitation goes through a READ_CONTACTS permission request, whose
 * answer comes back in onRequestPermissionsResult under REQUEST_CONTACTS_PERMISSIONS.
 */
package ng.jiji.app.pages.profile_new.invite_friends;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.AppAdapter;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.utils.AttrUtils;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.labels.SpannableTextBuilder;

public class ProfileInviteFriendsPage extends BasePage implements ProfileInvitePresenter.IView {

    private View inviteButton;
    private TextView earnedSumSummaryText;
    private TextView earnSumPerShareText;
    private TextView textView;
    private TextView contactsInvitedDetails;
    private TextView myLinkView;
    private TextView copyLinkButton;
    private View invitedUsersBlock;
    private LinearLayout invitedUsersParent;
    private View successBlock;
    private View redeemButton;

    private ProfileInvitePresenter presenter;

    private ImageLoader imageLoader;

    /**
     * Request code that ties the READ_CONTACTS request made from the hint dialog to its answer in
     * onRequestPermissionsResult; results with any other code go to the base page.
     */
    private static final int REQUEST_CONTACTS_PERMISSIONS = 824;

    public ProfileInviteFriendsPage() {
        layout = R.layout.fragment_invite_friends;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views must be bound before the presenter exists, because present may call straight back
        // into the show methods, and those touch these fields.
        bindSubviews(view);

        presenter = new ProfileInvitePresenter(this);
        presenter.setInitialData(request);
        presenter.present();
    }

    private void bindSubviews(View v) {
        invitedUsersBlock = v.findViewById(R.id.invited_block);
        invitedUsersParent = (LinearLayout) v.findViewById(R.id.invited_friends_block);

        earnSumPerShareText = (TextView) v.findViewById(R.id.earn_per_share);
        earnedSumSummaryText = (TextView) v.findViewById(R.id.earned_summary);

        textView = (TextView) v.findViewById(R.id.invite_info);
        textView.setOnClickListener(this);

        copyLinkButton = (TextView) v.findViewById(R.id.copy_link);
        copyLinkButton.setOnClickListener(this);
        myLinkView = (TextView) v.findViewById(R.id.link);

        successBlock = v.findViewById(R.id.block_invite_success);
        contactsInvitedDetails = (TextView) v.findViewById(R.id.contacts_invited_details);
        inviteButton = v.findViewById(R.id.invite_contacts);
        inviteButton.setOnClickListener(this);

        v.findViewById(R.id.got_it).setOnClickListener(this);
        v.findViewById(R.id.share_link).setOnClickListener(this);

        redeemButton = v.findViewById(R.id.redeem);
        redeemButton.setOnClickListener(this);
        // The redeem button is made visible on every bind, whatever the layout sets by default.
        redeemButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.invite_contacts) {
            presenter.checkPermissionsAndInviteContacts();

        } else if (id == R.id.copy_link) {
            presenter.copyLink();

        } else if (id == R.id.share_link) {
            presenter.share();

        } else if (id == R.id.expand_invited_list) {
            presenter.showAllInvitedContacts();

        } else if (id == R.id.got_it) {
            // The success block is dismissed here without involving the presenter; the invite
            // button hidden by showContactsInvitedSuccessfully stays hidden.
            successBlock.setVisibility(View.GONE);

        } else if (id == R.id.invite_info) {
            presenter.showInviteFriendsDetails();

        } else if (id == R.id.redeem) {
            presenter.redeemEarnedMoney();

        } else {
            // Any id not handled above falls through to BasePage.
            super.onClick(view);
        }
    }

    @Override
    public void showInviteFriendsInfoDialog(long myEarnSum, long otherEarnSum) {
        // Each amount becomes the currency symbol, a space and the number, for example a symbol
        // followed by " 500", and fills one of the help template's two placeholders.
        String myEarnSumText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol()
                + " " + myEarnSum;
        String otherEarnSumText
                = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol()
                + " " + otherEarnSum;

        new SmallDialogs.Builder(getContext(), R.layout.dialog_invite_friends_help)
                .withButtons(new int[]{R.id.but_ok, R.id.close, R.id.terms}, view -> {
                    // All three buttons go through the builder's button handling; only terms does
                    // extra work here, by opening the EULA page.
                    if (view.getId() == R.id.terms) {
                        open(RequestBuilder.makeEULA());
                    }
                })
                .withLabel(R.id.text, getString(R.string.invite_friends_hint_tmpl,
                        myEarnSumText, otherEarnSumText))
                .show();
    }

    @Override
    public void showShareDialog(final Intent shareIntent) {
        AppAdapter.shareAppChooser(getContext(), shareIntent, "Jiji",
                selection -> {
                    ActivityInfo activityInfo = selection.activityInfo;
                    // Once a target is picked in the chooser, the same intent object is pointed at
                    // that activity's package and class name, so startActivity launches exactly
                    // the chosen app.
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    shareIntent.setComponent(new ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name));
                    startActivity(shareIntent);
                });
    }

    @Override
    public void showReferralUrl(String referralUrl) {
        myLinkView.setText(referralUrl);
        // Copying is enabled only for a non-empty link; a null or empty URL leaves the button
        // disabled.
        copyLinkButton.setEnabled(referralUrl != null && !referralUrl.isEmpty());
    }

    @Override
    public void showLinkCopied(String referralUrl) {
        // The listener is removed after a copy, so the button keeps its green copied state and
        // further taps on it do nothing.
        copyLinkButton.setOnClickListener(null);
        copyLinkButton.setText(R.string.copied);
        copyLinkButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
    }

    @Override
    public void showContactsInvitedSuccessfully() {
        inviteButton.setVisibility(View.GONE);
        successBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CONTACTS_PERMISSIONS) {
            // Only the first result is read, since one permission is requested. A denial, or an
            // empty array from a cancelled request, leaves the contacts uninvited and shows
            // nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.inviteContacts();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showContactsPermissionRequiredDialog() {
        new SmallDialogs.Builder(getContext(), R.layout.dialog_invite_contacts_hint)
                .withButtons(new int[]{R.id.but_ok, R.id.close}, view -> {
                    if (view.getId() == R.id.but_ok) {
                        // Only the OK button starts the system permission request; close does no
                        // extra work here.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS_PERMISSIONS);
                    }
                })
                .show();
    }

    @Override
    public void showBonusEarned(long amount) {
        String money = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol()
                + " " + amount;
        earnedSumSummaryText.setText(TextUtils.html(getString(R.string.you_earned_on_invites_tmpl, money)));
        // A zero or negative amount leaves the invited block's visibility unchanged, so
        // showInvitedContacts can still hide it when there are no users.
        if (amount > 0) {
            invitedUsersBlock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showInvitedContacts(final List<InvitedUser> users, int limit) {
        // A null or empty list hides both the list and the block around it.
        if (users == null || users.isEmpty()) {
            invitedUsersParent.setVisibility(View.GONE);
            invitedUsersBlock.setVisibility(View.GONE);
            return;
        }

        invitedUsersParent.setVisibility(View.VISIBLE);
        // Old rows are cleared first, so a repeated call rebuilds the list rather than appending
        // to it.
        invitedUsersParent.removeAllViews();
        invitedUsersBlock.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = getLayoutInflater();
        int i = 0;
        for (InvitedUser invitedUser : users) {
            // Example: with 5 users and limit 3, rows are added for users 0 to 2, then the fourth
            // pass adds one show-more item reading 5 and stops. With a limit of 5 or more no such
            // item appears, and a limit of 0 or less gives only the show-more item.
            if (i < limit) {
                ContactViewHolder viewHolder = new ContactViewHolder(
                    layoutInflater.inflate(ContactViewHolder.LAYOUT, invitedUsersParent, false));
                viewHolder.fill(invitedUser, getImageLoader());

                invitedUsersParent.addView(viewHolder.itemView);

            } else {
                // beyond the limit, show a "show more" item instead of the remaining users
                View moreButtonView = getLayoutInflater()
                        .inflate(R.layout.item_more_responded_friends, invitedUsersParent, false);
                TextView countView = moreButtonView.findViewById(R.id.count);
                // The count shown is the full list size, not the number of users left out.
                countView.setText(getString(R.string.show_more_tmpl, String.valueOf(users.size())));
                moreButtonView.setOnClickListener(this);
                invitedUsersParent.addView(moreButtonView);
                break;
            }
            i++;
        }
    }

    @Override
    public void showRedeemRequestedSuccessfully(String phone, String amount) {
        new SmallDialogs.Builder(getContext(), R.layout.dialog_invite_contacts_redeem_success)
                .withLabel(R.id.text, TextUtils.html(getString(R.string.invite_redeem_request_sent_tmpl,
                        JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + " " + amount,
                        phone)))
                .withButtons(new int[]{R.id.but_ok, R.id.close}, view -> {
                })
                .show();
    }

    /**
     * The loader is created on first use and then reused for every row.
     */
    private ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getApplicationContext());
        }
        return imageLoader;
    }

    @Override
    public void showSumsToEarn(long myEarnSum, long otherEarnSum) {
        String currencySymbol = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol();
        String myEarnSumText = currencySymbol + " " + myEarnSum;
        String otherEarnSumText = currencySymbol + " " + otherEarnSum;

        earnSumPerShareText.setText(TextUtils.html(getString(R.string.earn_for_every_friend_tmpl,
                myEarnSumText)));

        // The maximum total is the per-friend sum times MAX_INVITATIONS, computed as a long: 500
        // per friend gives 50000 before formatting.
        String sumToEarnText = AttrUtils.formatCurrencyPrice(myEarnSum * ReferralProgramParams.MAX_INVITATIONS);

        textView.setText(TextUtils.html(getString(R.string.invite_contacts_tmpl,
                myEarnSumText, otherEarnSumText, String.valueOf(100), sumToEarnText)));

        contactsInvitedDetails.setText(TextUtils.html(getString(
                R.string.contacts_invited_details_tmpl,
                myEarnSumText, otherEarnSumText)));
    }

    @Override
    protected CharSequence getTitle() {
        return "Invite friends";
    }

    /**
     * Holds the views of one invited-user row, looked up once from the inflated item layout so
     * that fill can set them directly.
     */
    private static class ContactViewHolder {

        private static final int LAYOUT = R.layout.item_invited_user;

        View itemView;
        TextView nameView;
        TextView phoneView;
        ImageView avatarView;

        ContactViewHolder(View itemView) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.name);
            phoneView = (TextView) itemView.findViewById(R.id.phone);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        }

        public void fill(InvitedUser invitedUser, ImageLoader imageLoader) {
            nameView.setText(invitedUser.getName());

            // New users show a plain phone number. Others get the phone, a space and a boxed label
            // with the invited_old_user_label text.
            if (invitedUser.isNew) {
                phoneView.setText(invitedUser.getPhone());
            } else {
                // Density is one dp in pixels; the textRect sizes are multiples of it, so the
                // label scales with the screen.
                float base = itemView.getContext().getResources().getDisplayMetrics().density;
                SpannableTextBuilder labeledPhone = new SpannableTextBuilder(itemView.getContext().getResources())
                        .text(invitedUser.getPhone()).text(" ")
                        .textRect(itemView.getContext().getString(R.string.invited_old_user_label),
                                itemView.getContext().getResources().getDimension(R.dimen.text0),
                                base, base * 4, base * 2, 0xFFEEF2F4, 0xFF99B2BF);
                phoneView.setText(labeledPhone.build());
            }

            // The profile drawable stands in until the avatar loads, and the requested width is
            // the avatar view's current laid-out width.
            imageLoader.load(invitedUser.getAvatarUrl())
                    .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
                    .width(avatarView.getWidth())
                    .intoView(avatarView);
        }
    }
}
