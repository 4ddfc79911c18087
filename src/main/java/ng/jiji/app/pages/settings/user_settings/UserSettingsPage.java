/*
 * A contact-details settings screen that hands loading, saving and uploads to a
 * UserSettingsPresenter and serves as its view. The presenter pushes data in through the show
 * methods. It pulls edited values back through the read methods, which fill a JSONObject and add
 * the names of invalid fields to an error set. Clicks open other screens, a date picker, a region
 * picker or the image picker, or call presenter actions. Two values are shared between methods:
 * the birthday view's tag holds the raw date string, and presenter.postCompanySettings holds the
 * chosen region id. An avatar goes from the image picker to onPhotoReadyToUpload, then to the
 * presenter, which reports back through the progress, success and retry methods.
 */
package ng.jiji.app.pages.settings.user_settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.pickers.region.RegionTreePickerActivity;
import ng.jiji.app.utils.SystemAccounts;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.form.FieldAddressAttr;
import ng.jiji.app.views.form.FieldCachedSelectAttr;
import ng.jiji.app.views.form.FieldCheckboxAttr;
import ng.jiji.app.windows.image.IImageUploadPage;
import ng.jiji.app.windows.image.ImagePickerDelegate;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.progress.RoundProgressBar;

import org.json.JSONObject;

public class UserSettingsPage extends BasePage
        implements IImageUploadPage,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnKeyListener,
        View.OnFocusChangeListener,
        UserSettingsPresenter.IView {

    /**
     * Becomes true after the first address.setupWith call, so the map is set up at most once for
     * each page instance, however many times company fields are shown.
     */
    private boolean isGoogleMapSetup = false;

    /**
     * Created lazily by getImagePicker and reused for picking and for forwarding activity results.
     */
    private ImagePickerDelegate imagePicker;
    private ImageLoader imageLoader;

    /**
     * Created in onViewCreated; every presenter call below assumes that has already happened.
     */
    private UserSettingsPresenter presenter;

    private ScrollView scrollView;
    private TextView birthday;
    private RadioGroup sex;
    private RadioButton male;
    private RadioButton female;
    private View changeEmail;
    private View emailNotConfirmedBlock;
    private View phoneDocOnReview;
    private View emailDocOnReview;
    private View confirmPhone;
    private View changePhoneBlock;
    private SwipeRefreshLayout swipe;
    private ImageView avatar;
    private TextView avatarStatus;
    private TextView webSiteLinkError;
    private MaterialEditText webSiteLink;
    private MaterialEditText firstName;
    private TextView firstNameError;
    private MaterialEditText lastName;
    private TextView lastNameError;
    private MaterialEditText email;
    private TextView emailError;
    private MaterialEditText phone;
    private TextView phoneError;
    private FieldAddressAttr address;
    private FieldCheckboxAttr showAddressOnAds;
    private RoundProgressBar avatarUploadProgressView;
    private FieldCachedSelectAttr regionField;

    public UserSettingsPage() {
        this.layout = R.layout.fragment_user_settings;
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    protected BasePresenter<?> presenter() {
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter is created and given the request before the views are bound, and present()
        // is called only afterwards, because every show and read method here uses the bound fields
        // without null checks.
        presenter = new UserSettingsPresenter(this);
        presenter.setInitialData(request);
        bindSubviews(view);
        presenter.present();
    }

    /**
     * Resolves every view once and wires click, key, focus and refresh listeners to this page,
     * whose onClick sorts clicks by view id.
     */
    private void bindSubviews(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        birthday = view.findViewById(R.id.birthday);
        sex = view.findViewById(R.id.sex);
        male = view.findViewById(R.id.male);
        female = view.findViewById(R.id.female);
        changeEmail = view.findViewById(R.id.change_email);
        changeEmail.setOnClickListener(this);
        emailDocOnReview = view.findViewById(R.id.email_doc_on_review);
        phoneDocOnReview = view.findViewById(R.id.phone_doc_on_review);
        confirmPhone = view.findViewById(R.id.confirm_phone);
        confirmPhone.setOnClickListener(this);
        // Only this block is null-checked, along with its resend and check-now children. Every
        // other view found here is used directly.
        View emailNotConfirmedBlock = view.findViewById(R.id.confirm_email_block);
        this.emailNotConfirmedBlock = emailNotConfirmedBlock;
        if (emailNotConfirmedBlock != null) {
            View resend = emailNotConfirmedBlock.findViewById(R.id.resend);
            if (resend != null)
                resend.setOnClickListener(this);
            View checkNow = emailNotConfirmedBlock.findViewById(R.id.check_now);
            if (checkNow != null)
                checkNow.setOnClickListener(this);
        }
        changePhoneBlock = view.findViewById(R.id.change_phone_block);
        swipe = view.findViewById(R.id.swipe);
        avatar = view.findViewById(R.id.profile_photo);
        avatarStatus = view.findViewById(R.id.textState);
        firstName = view.findViewById(R.id.first_name);
        firstNameError = view.findViewById(R.id.first_name_error);
        lastName = view.findViewById(R.id.last_name);
        lastNameError = view.findViewById(R.id.last_name_error);
        email = view.findViewById(R.id.email);
        emailError = view.findViewById(R.id.email_error);
        phone = view.findViewById(R.id.phone);
        phoneError = view.findViewById(R.id.phone_error);
        regionField = view.findViewById(R.id.region);
        address = view.findViewById(R.id.address);
        showAddressOnAds = view.findViewById(R.id.show_address);
        avatarUploadProgressView = view.findViewById(R.id.loadingProgress);

        regionField.setOnClickListener(this);

        address.setOnKeyListener(this);
        address.setOnFocusChangeListener(this);
        // The address field is given the JSON key names to use for the coordinates it reads and
        // writes in a location object.
        address.setLongitudeAttrName(Param.LONGITUDE);
        address.setLatitudeAttrName(Param.LATITUDE);

        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.green));

        avatar.setOnClickListener(this);
        changePhoneBlock.setOnClickListener(this);
        View save = view.findViewById(R.id.save);
        save.setOnClickListener(this);

        webSiteLink = view.findViewById(R.id.web_site_link);
        webSiteLinkError = view.findViewById(R.id.web_site_link_error);
    }

    @Override
    public void showCompanyFields(JSONObject company) {
        if (company == null)
            return;
        showAddressOnAds.initValue(company.optBoolean(Param.SHOW_ADDRESS_ON_ADS, false));
        address.initValue(company);
        address.initLocation(company.optJSONObject(Param.COMPANY_LOCATION));
        if (!isGoogleMapSetup) {
            address.setupWith(this, scrollView);
            isGoogleMapSetup = true;
        }
        // A missing region id becomes 0. If the lookup throws, the error is logged as non-fatal
        // and the region field is cleared, so one bad id does not stop the screen from showing.
        int regionId = company.optInt(Param.REGION_ID, 0);
        Region region;
        try {
            region = presenter.getRegionsProvider().getRegion(regionId);
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            region = null;
        }
        regionField.initValue(region == null ? null : region.getAsJSON());
    }

    @Override
    public void showProfileFields(Profile profile) {
        if (profile.hasAvatarStatus()) {
            avatarStatus.setVisibility(View.VISIBLE);
            // The status is lowercased before the switch, so "Declined" still matches DECLINED.
            // Declined shows a fixed string in red; on moderation shows the raw status in orange;
            // any other value shows the raw status in green.
            String status = profile.getAvatarStatus(AvatarStatus.ACTIVE).toLowerCase();
            switch (status) {
                case AvatarStatus.DECLINED:
                    avatarStatus.setTextColor(getResources().getColor(R.color.red_button));
                    avatarStatus.setText(R.string.avatar_declined);
                    break;
                case AvatarStatus.ON_MODERATION:
                    avatarStatus.setTextColor(getResources().getColor(R.color.orange_button));
                    avatarStatus.setText(status);
                    break;
                default:
                    avatarStatus.setText(status);
                    avatarStatus.setTextColor(getResources().getColor(R.color.green));
            }
        }
        imageLoader().loadImageUrl(profile.getAvatarUrl(), avatar,
                ImageView.ScaleType.CENTER_CROP,
                R.drawable.profile, ImageView.ScaleType.CENTER_CROP, 500);
        firstName.setText(profile.getFirstName(), false);
        lastName.setText(profile.getLastName(), false);
        phone.setText(profile.getPhone(), false);
        // Once a phone is set, the field cannot be typed into, and tapping it opens phone settings
        // instead. readProfileFields checks for TYPE_NULL to leave such a phone out.
        if (profile.getPhone() != null && !profile.getPhone().isEmpty()) {
            phone.setInputType(InputType.TYPE_NULL);
            phone.setFocusable(false);
            phone.setShowClearButton(false);
            phone.setOnClickListener(this);
        }
        if (profile.hasUnconfirmedPhone()) {
            confirmPhone.setVisibility(View.VISIBLE);
            // The unconfirmed number is stored as the button's tag so that onClick can pass it to
            // the confirm-phone screen.
            confirmPhone.setTag(profile.getUnconfirmedPhone());
        } else {
            confirmPhone.setVisibility(View.GONE);
        }

        email.setText(profile.getEmail(), false);
        boolean emailConfirmed = profile.isEmailConfirmed();
        // There are three email states. With a document on review, the field is locked and cannot
        // be changed. When confirmed, it is locked and a tap opens the change flow. Otherwise the
        // not-confirmed block is shown, and readProfileFields checks that block's visibility.
        if (profile.isEmailDocOnReview()) {
            email.setInputType(InputType.TYPE_NULL);
            email.setFocusable(false);
            changeEmail.setVisibility(View.GONE);
            emailNotConfirmedBlock.setVisibility(View.GONE);
            emailDocOnReview.setVisibility(View.VISIBLE);
        }
        else if (emailConfirmed) {
            email.setInputType(InputType.TYPE_NULL);
            email.setFocusable(false);
            email.setOnClickListener(this);
            changeEmail.setVisibility(View.VISIBLE);
            emailNotConfirmedBlock.setVisibility(View.GONE);
            emailDocOnReview.setVisibility(View.GONE);
        }
        else {
            changeEmail.setVisibility(View.GONE);
            emailDocOnReview.setVisibility(View.GONE);
            emailNotConfirmedBlock.setVisibility(View.VISIBLE);
        }

        changePhoneBlock.setVisibility(profile.isUserUnreachable() ? View.VISIBLE : View.GONE);
        phoneDocOnReview.setVisibility(profile.isPhoneDocOnReview() ? View.VISIBLE : View.GONE);
        webSiteLink.setVisibility(profile.canEditWebSite() ? View.VISIBLE : View.GONE);
        webSiteLink.setText(profile.getWebSiteUrl());
        birthday.setText(profile.getBirthDay());
        birthday.setOnClickListener(this);
        // The tag holds the raw birthday string. showBirthdayPicker parses it and
        // readProfileFields sends it, so text and tag must be set together.
        birthday.setTag(profile.getBirthDay());
        // A null sex, or any value other than male or female, leaves both radio buttons as they
        // are.
        if (profile.getSex() != null)
            if ("male".equalsIgnoreCase(profile.getSex())) {
                female.setChecked(false);
                male.setChecked(true);
            } else if ("female".equalsIgnoreCase(profile.getSex())) {
                male.setChecked(false);
                female.setChecked(true);
            }
    }

    /**
     * Opens a date picker preset to the stored birthday. If there is no tag, or the tag fails to
     * parse with the presenter's format, the failure is printed and the picker starts at today's
     * date.
     */
    public void showBirthdayPicker() {
        Calendar calendar = GregorianCalendar.getInstance();
        if (birthday.getTag() instanceof String) {
            try {
                Date date = presenter.birthdayDateFormat.parse(birthday.getTag().toString());
                if (date != null)
                    calendar.setTime(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(((Context) callbacks),
                R.style.DatePickerDialogTheme, (view, year, month, dayOfMonth) -> {
                    // Date takes the year minus 1900 and a zero-based month, which is what the
                    // picker supplies. Picking 5 March 1990 gives year 1990 and month 2, so new
                    // Date(90, 2, 5). The result is formatted back with the same format used for
                    // parsing.
                    String date = presenter.birthdayDateFormat.format(new Date(year - 1900, month, dayOfMonth));
                    birthday.setText(date);
                    birthday.setTag(date);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before every click, including the ones passed on to super.
        callbacks.hideSoftKeyboard();
        int id = view.getId();
        if (id == R.id.birthday) {
            showBirthdayPicker();
        } else if (id == R.id.change_email || id == R.id.email) {
            open(RequestBuilder.makeSubmitDocuments("email_change"));
        } else if (id == R.id.resend) {
            presenter.resendEmail();
        } else if (id == R.id.check_now) {
            // The spinner is started by hand before the reload, since this path does not go
            // through the swipe gesture.
            swipe.setRefreshing(true);
            presenter.reloadProfile();
        } else if (id == R.id.confirm_phone) {
            open(RequestBuilder.makeConfirmPhone((String) view.getTag()));
        } else if (id == R.id.phone) {
            open(RequestBuilder.makePhoneSettings(null));
        } else if (id == R.id.region) {
            openRegionPicker();
        } else if (id == R.id.save) {
            presenter.saveAll();
        } else if (id == R.id.profile_photo) {
            getImagePicker().pickImage(getContext(), false);
        } else if (id == R.id.change_phone_block) {
            open(RequestBuilder.makePhoneSettings(null));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void showEmailResentResult(String text) {
        // The resend button is disabled after one result, so the same message cannot be requested
        // again from this view.
        emailNotConfirmedBlock.findViewById(R.id.resend).setEnabled(false);
        TextView message = emailNotConfirmedBlock.findViewById(R.id.resend_result);
        message.setText(text);
    }

    /**
     * The region id is stored in presenter.postCompanySettings, where openRegionPicker reads it to
     * preselect the region next time. A null region clears the field but leaves the stored id
     * unchanged.
     */
    private void onRegionChanged(Region region) {
        try {
            if (region != null) {
                regionField.initValue(region.getAsJSON());
                presenter.postCompanySettings.put(Param.REGION_ID, region.id);
            } else
                regionField.initValue(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRegionPicker() {
        // Starts the picker with the current region id, or 0 if none is stored. The result arrives
        // in onModalActivityResult.
        RegionTreePickerActivity.start(this,
                presenter.postCompanySettings.optInt(Param.REGION_ID, 0),
                0,
                true,
                null,
                null);
    }

    @Override
    public void readWebSiteField(JSONObject data, Set<String> errors) {
        String webSiteUrl = null;
        try {
            webSiteUrl = webSiteLink.getText().toString().trim();
        } catch (Exception e) {
        }
        if (webSiteUrl != null) {
            try {
                data.put("web_site_url", webSiteUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void readProfileFields(JSONObject data, Set<String> errors) {
        try {
            if (male.isChecked()) {
                data.put("sex", Profile.Sex.MALE.ordinal());
            } else if (female.isChecked()) {
                data.put("sex", Profile.Sex.FEMALE.ordinal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (birthday.getTag() != null) {
            try {
                data.put("birthday", birthday.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            String first_name = readAndValidateEditText(firstName, firstNameError);
            if (first_name == null)
                errors.add("first_name");
            data.put("first_name", first_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String last_name = readAndValidateEditText(lastName, lastNameError);
            if (last_name == null)
                errors.add("last_name");
            data.put("last_name", last_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String email = readAndValidateEditText(this.email, emailError);
            if (email == null)
                errors.add("email");
            data.put("email", email);

            // Email sources are attached only while the unconfirmed block is shown and the address
            // matches one of the device's system accounts.
            if (emailNotConfirmedBlock.getVisibility() == View.VISIBLE) {
                if (SystemAccounts.isSystemEmail((Context) callbacks, email)) {
                    data.put("email_sources", SystemAccounts.accountsForSystemEmail((Context) callbacks, email));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // an already set phone is read-only and is not sent again
            if (phone.getInputType() != InputType.TYPE_NULL) {
                String phone = readAndValidateEditText(this.phone, phoneError);
                if (phone == null)
                    errors.add("phone");
                data.put("phone", phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the trimmed text, or null when it is empty or unreadable. A whitespace-only "  "
     * trims to "" and counts as empty. On failure, the error view shows "field required"; on
     * success it is hidden. Failures in the error view itself are only printed.
     */
    private String readAndValidateEditText(EditText editText, TextView errorTextView) {
        String text;
        try {
            text = editText.getText().toString().trim();
        } catch (Exception e) {
            text = null;
        }
        if (text == null || text.isEmpty()) {
            try {
                errorTextView.setText(R.string.field_required);
                errorTextView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        try {
            errorTextView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    @Override
    public void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        int TARGET_IMAGE_PICKER = 4;
        // Results with code 2938 are read as region picks and applied only on RESULT_OK with a
        // "region" extra. Codes 4 and 6709 go to the image picker delegate. All other codes go to
        // super.
        if (requestCode == 2938) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("region")) {
                try {
                    onRegionChanged(data.getParcelableExtra("region"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == TARGET_IMAGE_PICKER || requestCode == 6709) {
            getImagePicker().onActivityResult(getContext(), requestCode, resultCode, data);
        } else {
            super.onModalActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads both the profile and the company settings. Each result then comes back
        // through the show methods.
        presenter.loadProfile(false);
        presenter.loadCompanySettings(false);
    }

    @Override
    public boolean onMultiplePhotosReadyToUpload(String[] filePaths) {
        return false;
    }

    @Override
    public void onPhotoReadyToUpload(String filePath) {
        // Every single picked photo is uploaded straight away as the new avatar, with no preview
        // step.
        presenter.uploadNewAvatarFromFile(filePath);
    }

    @Override
    public void showUploadProgress(int uploaded, int total) {
        // When uploaded equals total, the bar animates to 1.0 and is hidden 300 ms later.
        // Otherwise it is made visible and set to the fraction, so 512 of 1024 shows 0.5.
        if (uploaded == total) {
            avatarUploadProgressView.setProgressAnimated(((float) uploaded) / total);
            avatarUploadProgressView.postDelayed(() -> {
                try {
                    avatarUploadProgressView.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }, 300);
        } else {
            if (avatarUploadProgressView.getVisibility() != View.VISIBLE)
                avatarUploadProgressView.setVisibility(View.VISIBLE);
            avatarUploadProgressView.setProgressAnimated(((float) uploaded) / total);
        }
    }

    @Override
    public void showAvatarUploaded(final String file) {
        avatarStatus.setVisibility(View.GONE);
        onRefresh();
        String url;
        if (file.startsWith("file:/"))
            url = file;
        else
            url = "file://" + file;
        try {
            imageLoader().loadImageUrl(url, avatar, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.profile, ImageView.ScaleType.CENTER_CROP, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAvatarUploadErrorRetry(String filePath, String message) {
        // The retry action starts the upload again with the same file path.
        showInstantMessageWithAction(message, R.string.retry, v -> {
            onPhotoReadyToUpload(filePath);
        });
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        //do nothing
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title, R.id.save, R.id.back);
    }

    private ImagePickerDelegate getImagePicker() {
        if (imagePicker == null) {
            // AVATAR is the crop type passed to the delegate for profile photos.
            imagePicker = new ImagePickerDelegate(this, ImagePickerDelegate.CropType.AVATAR);
        }
        return imagePicker;
    }

    private ImageLoader imageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getApplicationContext(), 1);
        }
        return imageLoader;
    }

    @Override
    public void readCompanyFields(JSONObject data) {
        try {
            address.saveToJSON(data);
            JSONObject location = new JSONObject();
            address.saveLocation(location);
            if (location.length() > 0) {
                data.put(Param.COMPANY_LOCATION, location);
            }
            showAddressOnAds.saveToJSON(data);
            regionField.saveToJSON(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Enter on the address field hides the keyboard. Both branches return false, so the key
        // event is never consumed and still reaches the field.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            try {
                callbacks.hideSoftKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    @Override
    public void showLoadingState(boolean isLoading) {
        swipe.setRefreshing(isLoading);
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_back_save;
    }

    @Override
    public String getPageName() {
        return "MySettings";
    }

    @Override
    protected CharSequence getTitle() {
        return "Contact Details";
    }

    /**
     * These values are compared with a lowercased status, so they must stay lowercase.
     */
    private static final class AvatarStatus {
        static final String ON_MODERATION = "on moderation";
        static final String ACTIVE = "active";
        static final String DECLINED = "declined";
    }

    /**
     * JSON keys shared between the company data the presenter supplies, the address field's
     * coordinates and presenter.postCompanySettings.
     */
    static final class Param {
        static final String REGION_ID = "company_region_id";
        static final String COMPANY_LOCATION = "company_location";
        static final String LONGITUDE = "longitude";
        static final String LATITUDE = "latitude";
        static final String SHOW_ADDRESS_ON_ADS = "show_address";
    }
}
