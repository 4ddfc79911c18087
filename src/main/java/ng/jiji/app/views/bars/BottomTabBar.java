package ng.jiji.app.views.bars;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.views.bars.BottomBarDrawable;

public class BottomTabBar extends LinearLayout implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public boolean isVisible = true;

    private View.OnClickListener listener;

    private View home;
    private View msg;
    private View postad;
    private View fav;
    private View user;
    private TextView msgUnread;

    private ImageView postAdImage;
    private TextView postAdText;

    private View backgroundView;

    private boolean isPlain = false;

    public BottomTabBar(Context context) {
        super(context); init(context);
    }
    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs); init(context);
    }
    public BottomTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); init(context);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.listener = l;
    }

    private void init(Context context) {
        isPlain = Flags.isActive("app_plain_tabbar");
        inflate(context, isPlain ? R.layout.tabbar_bottom_plain : R.layout.tabbar_bottom, this);

        home = findViewById(R.id.tab_home);
        home.setActivated(true);
        msg = findViewById(R.id.tab_msg);
        postad = findViewById(R.id.tab_postad);
        postAdImage = postad.findViewById(R.id.tab_postad_image);
        postAdText = postad.findViewById(R.id.tab_postad_text);
        fav = findViewById(R.id.tab_fav);
        user = findViewById(R.id.tab_user);

        msgUnread = (TextView) findViewById(R.id.tab_msg_unread);
        backgroundView = findViewById(R.id.tabs_layout);

        isVisible = true;

        try {
            SharedPreferences prefs = Prefs.settings(getContext());
            onSharedPreferenceChanged(prefs, "unread_messages_count");
            prefs.registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        home.setOnClickListener(this);
        msg.setOnClickListener(this);
        postad.setOnClickListener(this);
        fav.setOnClickListener(this);
        user.setOnClickListener(this);

        try {
            // can be null. not a problem, common logic
            Profile profile = JijiApp.app().getProfileManager().getProfile();
            setupIcons(profile != null && profile.isAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            SharedPreferences prefs = Prefs.settings(getContext());
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void setTabsOnClickListener(View.OnClickListener l) {
        home.setOnClickListener(l);
        msg.setOnClickListener(l);
        postad.setOnClickListener(l);
        fav.setOnClickListener(l);
        user.setOnClickListener(l);

        home.setClickable(l != null);
        msg.setClickable(l != null);
        postad.setClickable(l != null);
        fav.setClickable(l != null);
        user.setClickable(l != null);
    }

    public void show(boolean show) {
        if (show == isVisible)
            return;

        isVisible = show;

        Animation animation;
        if (show) {
            setTabsOnClickListener(this);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_tabbar);
        }
        else {
            setTabsOnClickListener(null);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_tabbar);
        }

        if (isVisible)
            setVisibility(VISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isVisible)
                    setVisibility(GONE);
            }
        });

        startAnimation(animation);
    }

    public void decorateSudoSu(boolean isSudoSu) {
        BottomBarDrawable drawable = new BottomBarDrawable(
                getResources().getDimension(R.dimen.default_menu_height),
                isPlain ? 0 : getResources().getDimension(R.dimen.bottom_bar_hole_radius),
                4 * getResources().getDisplayMetrics().density,
                isSudoSu ? ContextCompat.getColor(getContext(), R.color.sudo_su1) : 0xffeef2f4);

        drawable.setShadow(1 * getResources().getDisplayMetrics().density,
                1 * getResources().getDisplayMetrics().density,
                4 * getResources().getDisplayMetrics().density,
                ContextCompat.getColor(getContext(), R.color.tabbar_shadow),
                ContextCompat.getColor(getContext(), R.color.tabbar_button_shadow));

        backgroundView.setLayerType(drawable.getLayerType(), drawable.getPaint());
        backgroundView.setBackground(drawable);
    }

    private void activateTab(int id) {
        View[] tabs = new View[] { home, msg, postad, fav, user };

        for (View tab : tabs) {
            tab.setActivated(tab.getId() == id);
        }
    }

    @Override
    public void onClick(View clicked) {
        if (!isVisible) return;

        if (listener != null)
            listener.onClick(clicked);
    }

    public void highlightTab(AppTab tab) {
        if (tab == null) {
            activateTab(0);
        } else {
            activateTab(tab.getId());
        }
    }

    public void setupIcons(boolean isAgent)
    {
        TextView favTabText = fav.findViewById(R.id.tab_fav_text);
        if (favTabText != null) favTabText.setText(isAgent ? "KPI" : "Favorite");

        TextView homeTabText = home.findViewById(R.id.tab_home_text);
        if (homeTabText != null) homeTabText.setText(isAgent ? "Companies" : "Home");

        if (isAgent)
        {
            if (isPlain) {
                postAdText.setVisibility(VISIBLE);
                postAdText.setText("Appointments");
                postAdImage.setImageResource(R.drawable.tab_visit_sel);
            } else {
                postAdText.setVisibility(VISIBLE);
                postAdText.setText("Visits");
                postAdText.setBackground(null);
                postAdImage.setVisibility(VISIBLE);
                postAdImage.setBackgroundResource(R.drawable.tab_agent_circle_button);
                postAdImage.setImageResource(R.drawable.tab_visit_sel);
            }
        }
        else
        {
            if (isPlain) {
                postAdText.setVisibility(VISIBLE);
                postAdText.setText(R.string.sell_tab);
                postAdText.setBackground(null);
                postAdImage.setVisibility(VISIBLE);
                postAdImage.setImageResource(R.drawable.tab_postad_sel);
            } else {
                postAdText.setVisibility(VISIBLE);
                postAdText.setText(R.string.sell_tab);
                postAdText.setBackgroundResource(R.drawable.tabbar_circle_button);
                postAdImage.setVisibility(GONE);
            }
        }
    }

    public View getFav() {
        return fav;
    }

    public View tabMsg() {
        return msg;
    }

    public View getPostad() {
        return postad;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (msgUnread != null && "unread_messages_count".equals(key)) {
            int count = sharedPreferences.getInt("unread_messages_count", 0);
            if (count > 0) {
                String txt = String.valueOf(count > 99 ? 99 : count);
                msgUnread.setText(txt);
            }
            msgUnread.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        }
    }

}
