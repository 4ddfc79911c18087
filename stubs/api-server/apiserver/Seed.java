/*
 * Start-up data of the backend stand-in (stubs/api-server): config, flags, a few categories with
 * their attributes (the top ones under the ids the app's home grid names), regions, two users and
 * some adverts, all made through Store's own methods.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;

import static apiserver.ApiServer.json;
import static apiserver.ApiServer.obj;

final class Seed {

    private Seed() { }

    static void fill(Store s) {
        JsonObject c = s.config;
        c.addProperty("name", "Classifieds");
        c.addProperty("country_name", "Nigeria");
        c.addProperty("country_geo", obj("latitude", 9.082, "longitude", 8.6753, "zoom", 5.5).toString());
        c.addProperty("country_timezone", "Africa/Lagos");
        c.addProperty("country_all_states", "All Nigeria");
        c.addProperty("currency_symbol", "\u20a6");
        c.addProperty("currency_abbr", "NGN");
        c.addProperty("currency_name", "Naira");
        c.addProperty("phone_number_regexp", "^0[789][01]\\d{8}$");
        c.addProperty("phone_number_search_regexp", "0[789][01]\\d{8}");
        c.addProperty("support_email", "support@example.com");
        c.addProperty("list_preload_trigger_count", "5");
        c.addProperty("premium_services_enabled", "true");
        c.addProperty("android_current_version", "0");
        c.addProperty("android_current_version_str", "");
        // Config values are strings: the sort and period parameters are JSON text.
        c.addProperty("listing_params", obj(
                "sort", obj("key", "sort", "types", json(java.util.Arrays.asList(
                        obj("value", "rel", "name", "Relevant"),
                        obj("value", "new", "name", "Newest first"),
                        obj("value", "price", "name", "Lowest price"),
                        obj("value", "price_desc", "name", "Highest price")))),
                "period", obj("key", "period")).toString());

        int cars = 11, phones = 21;
        s.addCategory(6, 0, "Vehicles", "vehicles");
        s.addCategory(cars, 6, "Cars", "cars");
        s.addCategory(12, 6, "Motorcycles & Scooters", "motorcycles-and-scooters");
        s.addCategory(1, 0, "Mobile Phones & Tablets", "mobile-phones-tablets");
        s.addCategory(phones, 1, "Mobile Phones", "mobile-phones");
        s.addCategory(22, 1, "Tablets", "tablets");
        s.addCategory(9, 0, "Property", "real-estate");
        s.addCategory(31, 9, "Houses & Apartments For Rent", "houses-apartments-for-rent");
        s.addCategory(47, 0, "Jobs", "jobs");
        s.addCategory(41, 47, "Job Vacancies", "job-vacancies");
        s.addCategory(42, 47, "Sales Jobs", "sales-jobs");
        // A CV is an advert under 110, in the child whose slug is its job category's with "cvs" for "jobs".
        s.addCategory(110, 0, "Jobseekers' CVs", "cvs");
        s.addCategory(111, 110, "Sales CVs", "sales-cvs");
        s.attributes.put(0, java.util.Arrays.asList(
                attr("condition", "Condition", "select", "New", "Used")));
        s.attributes.put(6, java.util.Arrays.asList(
                attr("make", "Make", "select", "Toyota", "Honda", "Ford", "Yamaha"),
                attr("year", "Year of manufacture", "int")));
        s.attributes.put(1, java.util.Arrays.asList(
                attr("brand", "Brand", "select", "Apple", "Samsung", "Tecno", "Nokia")));
        s.attributes.put(9, java.util.Arrays.asList(
                attr("bedrooms", "Bedrooms", "int")));
        s.attributes.put(47, java.util.Arrays.asList(
                attr("job_type", "Job type", "select", "Full-time", "Part-time", "Contract")));
        // Category 0 holds the attributes every category has.
        s.attributes.put(11, s.attributes.get(0));
        s.attributes.put(12, s.attributes.get(0));
        s.attributes.put(21, s.attributes.get(0));
        s.attributes.put(22, s.attributes.get(0));

        s.addRegion(1, 0, "Lagos", "lagos");
        s.addRegion(101, 1, "Ikeja", "ikeja");
        s.addRegion(102, 1, "Lekki", "lekki");
        s.addRegion(2, 0, "Abuja (FCT) State", "abuja");
        s.addRegion(201, 2, "Garki", "garki");
        s.addRegion(202, 2, "Wuse", "wuse");
        s.addRegion(3, 0, "Rivers", "rivers");
        s.addRegion(301, 3, "Port Harcourt", "port-harcourt");

        JsonObject ada = s.createUser("ada@example.com", "08031234567", "secret1", "Ada", "Obi");
        JsonObject tunde = s.createUser("tunde@example.com", "08039876543", "secret2", "Tunde", "Bello");
        int a = ada.get("user_id").getAsInt();
        int t = tunde.get("user_id").getAsInt();

        ad(s, a, cars, 101, "Toyota Camry 2012", "Clean car, first body, buy and drive.", "4500000",
                Color.RED, "make", "Toyota", "year", "2012", "condition", "Used");
        ad(s, a, cars, 102, "Honda Accord 2015", "Accident free, full option.", "6200000",
                Color.BLUE, "make", "Honda", "year", "2015", "condition", "Used");
        ad(s, t, phones, 201, "Apple iPhone 11 64GB", "Neat phone with charger.", "250000",
                Color.DARK_GRAY, "brand", "Apple", "condition", "Used");
        ad(s, t, phones, 202, "Samsung Galaxy A12", "Brand new in box.", "95000",
                Color.GREEN, "brand", "Samsung", "condition", "New");
        ad(s, a, 31, 102, "2 bedroom flat in Lekki", "Serviced flat, yearly rent.", "3000000",
                Color.ORANGE, "bedrooms", "2");
        ad(s, t, 41, 301, "Sales representative", "Sales job, Port Harcourt office.", "80000",
                Color.MAGENTA, "job_type", "Full-time");
        s.follows.computeIfAbsent(t, k -> new java.util.LinkedHashSet<>()).add(a);
        JsonObject agent = s.createUser("agent@example.com", "08035550000", "secret3", "Kemi", "Adeyemi");
        agent.addProperty("is_agent", true);
        agent.addProperty("is_offline_teamlead", true);
        for (Color colour : new Color[]{Color.YELLOW, Color.PINK, Color.CYAN}) s.stickers.add(s.addImage(Store.solidPng(colour)));
    }

    private static JsonObject attr(String name, String label, String type, String... values) {
        JsonArray v = new JsonArray();
        for (String x : values) v.add(x);
        return obj("name", name, "label", label, "type", type, "values", v);
    }

    private static void ad(Store s, int user, int cat, int region, String title, String desc, String price,
                           Color color, String... attrs) {
        JsonArray imgs = new JsonArray();
        imgs.add(s.addImage(Store.solidPng(color)));
        JsonObject f = obj("title", title, "description", desc, "price", price, "category_id", cat,
                "region_id", region, "images", imgs);
        for (int i = 0; i + 1 < attrs.length; i += 2) f.addProperty(attrs[i], attrs[i + 1]);
        s.createAdvert(user, f, "active");
    }
}
