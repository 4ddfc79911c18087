/*
 * Shows the invite-friends screen, which displays a referral link, per-friend earnings, the bonus
 * earned so far and the list of invited contacts. It also drives the copy, share, invite-contacts
 * and redeem actions. The page binds its views, then hands the page request to a
 * ProfileInvitePresenter and starts it. From then on, clicks go to the presenter, and the
 * presenter calls back through the IView methods to fill text, toggle blocks and open dialogs. The
 * contacts permission flow spans showContactsPermissionRequiredDialog, the system prompt and
 * onRequestPermissionsResult, linked by REQUEST_CONTACTS_PERMISSIONS.
 */
package ng.jiji.app.pages.profile.invite_friends;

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

    /**
     * Request code sent with the READ_CONTACTS request and matched in onRequestPermissionsResult.
     * Any other code is passed to the superclass.
     */
    private static final int REQUEST_CONTACTS_PERMISSIONS = 824;

    private ProfileInvitePresenter presenter;

    private View invitedUsersBlock;
    private LinearLayout invitedUsersParent;
    private TextView earnSumPerShareText;
    private TextView earnedSumSummaryText;
    private TextView textView;
    private TextView copyLinkButton;
    private TextView myLinkView;
    private View successBlock;
    private TextView contactsInvitedDetails;
    private View inviteButton;
    private View redeemButton;

    /**
     * Created lazily by getImageLoader and shared by every invited-user row.
     */
    private ImageLoader imageLoader;

    public ProfileInviteFriendsPage() {
        layoutId = R.layout.fragment_invite_friends;
    }

    @Override
    protected CharSequence getTitle() {
        return "Invite friends";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before the presenter is built, because the IView callbacks it may invoke
        // write to these fields.
        bindSubviews(view);

        presenter = new ProfileInvitePresenter(this);
        presenter.setInitialData(request);
        presenter.present();
    }

    private void bindSubviews(View root) {
        invitedUsersBlock = root.findViewById(R.id.invited_block);
        invitedUsersParent = root.findViewById(R.id.invited_friends_block);

        earnSumPerShareText = root.findViewById(R.id.earn_per_share);
        earnedSumSummaryText = root.findViewById(R.id.earned_summary);

        textView = root.findViewById(R.id.invite_info);
        textView.setOnClickListener(this);
        copyLinkButton = root.findViewById(R.id.copy_link);
        copyLinkButton.setOnClickListener(this);
        myLinkView = root.findViewById(R.id.link);
        successBlock = root.findViewById(R.id.block_invite_success);
        contactsInvitedDetails = root.findViewById(R.id.contacts_invited_details);
        inviteButton = root.findViewById(R.id.invite_contacts);
        inviteButton.setOnClickListener(this);
        root.findViewById(R.id.got_it).setOnClickListener(this);
        root.findViewById(R.id.share_link).setOnClickListener(this);
        redeemButton = root.findViewById(R.id.redeem);
        redeemButton.setOnClickListener(this);
        redeemButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.invite_contacts) {
            presenter.checkPermissionsAndInviteContacts();
        } else if (id == R.id.copy_link) {
            presenter.copyLink();
        } else if (id == R.id.share_link) {
            presenter.share();
        } else if (id == R.id.expand_invited_list) {
            presenter.showAllInvitedContacts();
        } else if (id == R.id.got_it) {
            // Dismissing the success block is handled locally, without the presenter.
            successBlock.setVisibility(View.GONE);
        } else if (id == R.id.invite_info) {
            presenter.showInviteFriendsDetails();
        } else if (id == R.id.redeem) {
            presenter.redeemEarnedMoney();
        } else {
            // Any unmatched id falls through to the base page's handler.
            super.onClick(view);
        }
    }

    @Override
    public void showInviteFriendsInfoDialog(long myEarnSum, long otherEarnSum) {
        // Each amount is the currency symbol, a space and the number, so symbol S and 500 give "S
        // 500".
        final String sum1 = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + " " + myEarnSum;
        final String sum2 = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + " " + otherEarnSum;
        new SmallDialogs.Builder(getContext(), R.layout.dialog_invite_friends_help)
                .withButtons(new int[]{ R.id.but_ok, R.id.close, R.id.terms },
                        btn -> {
                            final int id = btn.getId();
                            // Only the terms button has an action here; it opens the EULA page.
                            if (id == R.id.terms) {
                                this.open(RequestBuilder.makeEULA());
                            }
                        })
                .withLabel(R.id.text, getString(R.string.invite_friends_hint_tmpl, sum1, sum2))
                .show();
    }

    @Override
    public void showShareDialog(Intent intent) {
        // The chooser callback changes the same intent that was passed in. It adds the launcher
        // category, replaces any earlier flags with reset-task-if-needed, and targets the picked
        // activity by package and class name before starting it.
        AppAdapter.shareAppChooser(getContext(), intent, "Jiji", ri -> {
            // Handler for App chooser
            final ActivityInfo activity = ri.activityInfo;
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
            startActivity(intent);
        });
    }

    @Override
    public void showReferralUrl(String url) {
        myLinkView.setText(url);
        // The copy button is enabled only for a non-null, non-empty URL.
        copyLinkButton.setEnabled(url != null && !url.isEmpty());
    }

    @Override
    public void showLinkCopied(String link) {
        // The click listener is removed, so later taps do nothing while the button still shows the
        // copied state.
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
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CONTACTS_PERMISSIONS) {
            // Only the first result is checked, since only READ_CONTACTS is requested. If it is
            // denied or the result is empty, nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.inviteContacts();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showContactsPermissionRequiredDialog() {
        new SmallDialogs.Builder(getContext(), R.layout.dialog_invite_contacts_hint)
                .withButtons(new int[]{R.id.but_ok, R.id.close},
                        btn -> {
                            final int id = btn.getId();
                            if (id == R.id.but_ok) {
                                // The permission is requested only after the user taps OK in the
                                // hint dialog. The answer arrives in onRequestPermissionsResult
                                // with code 824.
                                requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_CONTACTS_PERMISSIONS);
                            }
                        }
                )
                .show();
    }

    @Override
    public void showBonusEarned(long bonusEarned) {
        final String sum = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + " " + bonusEarned;
        earnedSumSummaryText.setText(TextUtils.html(getString(R.string.you_earned_on_invites_tmpl, sum)));
        // A positive bonus reveals the invited block, but this method never hides it. An empty
        // list passed to showInvitedContacts hides it again, so the order of these two calls
        // decides what is shown.
        if (bonusEarned > 0) {
            invitedUsersBlock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showInvitedContacts(List<InvitedUser> invitedUsers, int limit) {
        // A null or empty list hides both the list and its surrounding block.
        if (invitedUsers == null || invitedUsers.isEmpty()) {
            invitedUsersParent.setVisibility(View.GONE);
            invitedUsersBlock.setVisibility(View.GONE);
            return;
        }
        invitedUsersParent.setVisibility(View.VISIBLE);
        // Old rows are cleared, so repeated calls rebuild the list instead of appending to it.
        invitedUsersParent.removeAllViews();
        invitedUsersBlock.setVisibility(View.VISIBLE);

        final LayoutInflater layoutInflater = getLayoutInflater();
        int i = 0;
        for (InvitedUser invitedUser : invitedUsers) {
            // Rows stop at limit and a "show more" item takes the next place. Its label receives
            // the total list size, not the remaining count. For example, 7 users with limit 5 give
            // 5 rows plus an item built from 7. A limit of 0 or less shows only that item.
            if (i >= limit) {
                // add "Show more" button
                View showMore = getLayoutInflater().inflate(R.layout.item_more_responded_friends,
                        invitedUsersParent, false);
                ((TextView) showMore.findViewById(R.id.count))
                        .setText(getString(R.string.show_more_tmpl, String.valueOf(invitedUsers.size())));
                // The item shares this page's onClick, so its action depends on which id matches
                // there.
                showMore.setOnClickListener(this);
                invitedUsersParent.addView(showMore);
                break;
            }
            ContactViewHolder holder = new ContactViewHolder(
                    layoutInflater.inflate(ContactViewHolder.LAYOUT, invitedUsersParent, false)
            );
            holder.fill(invitedUser, getImageLoader());
            invitedUsersParent.addView(holder.itemView);
            i++;
        }
    }

    /**
     * The loader is built once on first use with the application context, then reused.
     */
    private ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getApplicationContext());
        }
        return imageLoader;
    }

    @Override
    public void showRedeemRequestedSuccessfully(String phone, String bonusSum) {
        // The bonus sum is prefixed with the currency symbol and a space, like the other amounts.
        // The phone fills the template's second slot.
        new SmallDialogs.Builder(getContext(), R.layout.dialog_invite_contacts_redeem_success)
                .withLabel(R.id.text, TextUtils.html(
                        getString(R.string.invite_redeem_request_sent_tmpl,
                                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + " " + bonusSum,
                                phone)))
                .withButtons(new int[]{R.id.but_ok, R.id.close}, btn -> {})
                .show();
    }

    @Override
    public void showSumsToEarn(long sum, long otherSum) {
        final String cs = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol();
        final String sum1 = cs + " " + sum;
        final String sum2 = cs + " " + otherSum;

        earnSumPerShareText.setText(TextUtils.html(getString(R.string.earn_for_every_friend_tmpl, sum1)));

        // The per-friend sum times 100 is formatted by AttrUtils. For example, a sum of 50 passes
        // 5000.
        String minSum = AttrUtils.formatCurrencyPrice(sum * 100);
        // Fixed contact count that fills the invite_contacts_tmpl template as text.
        int minContacts = 100;
        textView.setText(TextUtils.html(getString(R.string.invite_contacts_tmpl, sum1, sum2, String.valueOf(minContacts), minSum)));

        contactsInvitedDetails.setText(TextUtils.html(getString(R.string.contacts_invited_details_tmpl, sum1, sum2)));
    }


    /**
     * Holds one inflated invited-user row. A new holder is built per user and rows are not
     * recycled.
     */
    private static class ContactViewHolder {
        View itemView;
        TextView nameView;
        TextView phoneView;
        ImageView avatarView;

        public ContactViewHolder(View view) {
            itemView = view;
            nameView = view.findViewById(R.id.name);
            phoneView = view.findViewById(R.id.phone);
            avatarView = view.findViewById(R.id.avatar);
        }

        public void fill(InvitedUser user, ImageLoader imageLoader) {
            nameView.setText(user.getName());
            // New users get their plain phone number. Other users get the phone, a space and the
            // old-user label drawn as a boxed span, with padding sized from the screen density.
            if (user.isNew) {
                phoneView.setText(user.getPhone());
            } else {
                final float density = itemView.getContext().getResources().getDisplayMetrics().density;
                phoneView.setText(new SpannableTextBuilder(phoneView.getResources())
                        .text(user.getPhone())
                        .text(" ")
                        .textRect(itemView.getContext().getString(R.string.invited_old_user_label),
                                itemView.getContext().getResources().getDimension(R.dimen.text0),
                                density,
                                4 * density, 2 * density,
                                0xFFEEF2F4, 0xFF99B2BF
                                )
                        .build()
                );
            }
            // The avatar loads with the profile drawable as placeholder, at the avatar view's
            // current width.
            imageLoader.load(user.getAvatarUrl())
                    .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
                    .width(avatarView.getWidth())
                    .intoView(avatarView);
        }

        static final int LAYOUT = R.layout.item_invited_user;
    }

}
