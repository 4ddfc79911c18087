package ng.jiji.regions.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import ng.jiji.categories.entities.Category;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tree pickers hand the chosen region or category back in an Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeEntitiesParcelTest {

    private static <T> T throughParcel(Intent intent, String key) {
        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        bundle.setClassLoader(TreeEntitiesParcelTest.class.getClassLoader());
        parcel.recycle();
        return bundle.getParcelable(key);
    }

    @Test
    public void pickedRegionAndCategoryComeBackWhole() throws Exception {
        Region region = new Region(12, 3, "Ikeja", "ikeja", false, true, new int[]{6, 9});
        region.level = 2;
        region.setIsSelectableParent(true);
        Category category = new Category(new JSONObject(
                "{\"id\": 42, \"parent_id\": 9, \"name\": \"Houses for rent\", \"slug\": \"houses-rent\","
                        + " \"count\": 120, \"target_price\": 0.5, \"read_only\": true}"));

        Region pickedRegion = throughParcel(new Intent().putExtra("region", region), "region");
        Category pickedCategory = throughParcel(new Intent().putExtra("category", category), "category");

        assertEquals(region, pickedRegion);
        assertEquals("Ikeja", pickedRegion.name);
        assertEquals(3, pickedRegion.parentId);
        assertEquals(2, pickedRegion.level);
        assertArrayEquals(new int[]{6, 9}, pickedRegion.categoryIds);
        assertTrue(pickedRegion.isPopular());
        assertTrue(pickedRegion.isSelectableParent());
        assertEquals(category, pickedCategory);
        assertEquals(9, pickedCategory.parentId);
        assertEquals("houses-rent", pickedCategory.slug);
        assertEquals(120, pickedCategory.getTotalAds());
        assertEquals(0.5f, pickedCategory.targetPrice, 0f);
        assertTrue(pickedCategory.isReadOnly());
        assertEquals(3, new JSONObject(pickedRegion.getAsJSON().toString()).getInt("parent_id"));
    }
}
