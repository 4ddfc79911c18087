package ng.jiji.app.pages.premium.services.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.pages.premium.services.model.OnCurrentBalanceUsageToggled;
import ng.jiji.app.pages.premium.services.model.OnRemainingPackageCheckedListener;
import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemainingsViewHolderTest {

    @Test
    public void userChecksReachTheListenersButShownStateDoesNot() throws Exception {
        List<String> events = new ArrayList<>();
        OnRemainingPackageCheckedListener packages = (p, checked) -> events.add(p.getName() + "=" + checked);
        OnCurrentBalanceUsageToggled toggles = new OnCurrentBalanceUsageToggled() {
            @Override public void onUseRemainingBalanceToggle(boolean checked) { events.add("all=" + checked); }
            @Override public void onUseBonusBalanceToggle(boolean checked) { events.add("bonus=" + checked); }
        };
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.block_use_remaining_balance, null);
        RemainingsViewHolder holder = new RemainingsViewHolder(root, packages, toggles, v -> { });
        assertEquals(View.GONE, root.getVisibility());

        List<RemainingPackageInfo> remainings = PremiumParser.parsePremiumServiceItem(new JSONObject(
                "{\"remainings\": {\"packages\": [{\"id\": 1, \"name\": \"Boost\", \"money\": 300},"
                        + " {\"id\": 2, \"name\": \"VIP\", \"money\": 500}]}}")).getRemainings();
        RemainingPackageInfo boost = remainings.get(0);
        RemainingPackageInfo vip = remainings.get(1);
        holder.showRemainingsPackages(remainings);
        assertEquals(View.VISIBLE, root.getVisibility());
        LinearLayout list = root.findViewById(R.id.remaining_layout);
        assertEquals(2, list.getChildCount());

        // what the presenter shows does not come back as a user action
        holder.updateCheckedPackages("N 800", new HashSet<>(Arrays.asList(boost, vip)));
        holder.showCashback("N 200", true);
        assertTrue(((CheckBox) root.findViewById(R.id.remaining)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1)).isChecked());
        assertTrue(events.isEmpty());

        ((CheckBox) list.getChildAt(0)).performClick();
        root.findViewById(R.id.cashback).performClick();
        holder.updateCheckedPackages("N 800", Collections.singleton(vip));
        assertFalse(((CheckBox) root.findViewById(R.id.remaining)).isChecked());
        root.findViewById(R.id.remaining).performClick();
        assertEquals(Arrays.asList("Boost=false", "bonus=false", "all=true"), events);

        holder.showCashback(null, false);
        assertEquals(View.GONE, root.findViewById(R.id.cashback_layout).getVisibility());
    }
}
