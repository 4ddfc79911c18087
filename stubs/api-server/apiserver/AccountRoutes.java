/*
 * Backend stand-in (stubs/api-server): sign-in, sign-up, sign-out, password and phone flows,
 * profile, settings, avatar, alerts, account deletion and push tokens. Social sign-in is not
 * rebuilt: its tokens are taken as the email they name.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.ok;
import static apiserver.Store.str;

class AccountRoutes {

    private final Store s;
    private final Random random = new Random();
    private final Map<String, String> codes;

    AccountRoutes(Store s) {
        this.s = s;
        this.codes = s.codes;
    }

    void register(ApiServer a) {
        a.on("POST", "v1", "/profile/login", this::login);
        // A one-time login link of an e-mail (the site's /otl/CODE page): signs its user in once.
        a.on("GET", "", "/otl/([^/]+)", r -> {
            String userId = s.codes.remove("otl:" + r.g(1));
            if (userId == null) throw new Fail(404, "The link is expired");
            r.session.userId = Integer.parseInt(userId);
            r.session.uidChanged = true;
            return ok("result", "ok");
        });
        a.on("POST", "v1", "/profile/register", this::registerUser);
        a.on("*", "v1", "/profile/logout", r -> {
            r.session.userId = null;
            r.session.uidChanged = true;
            return ok();
        });
        a.on("POST", "v1", "/profile/(check_auth|google-auth)", this::socialLogin);
        a.on("POST", "v1", "/profile/(join-facebook-account|google-auth-join)", r -> {
            JsonObject u = me(r);
            u.addProperty(r.g(1).startsWith("join") ? "has_facebook_auth" : "has_google_auth", true);
            return ok("settings", profile(r, u));
        });
        a.on("POST", "v1", "/profile/(disconnect-facebook-account|disconnect-google-auth)", r -> {
            JsonObject u = me(r);
            u.addProperty(r.g(1).contains("facebook") ? "has_facebook_auth" : "has_google_auth", false);
            return ok("settings", profile(r, u));
        });
        a.on("POST", "v1", "/profile/forgot_password", r -> sendCode(codeKey(me(r)), str(me(r), "email")));
        a.on("POST", "v1", "/profile/forgot_password_unauth", r -> {
            JsonObject u = s.findUserByLogin(r.p("email", r.p("login", r.p("phone", ""))));
            if (u == null) throw fieldError("email", "No user with this email or phone");
            return sendCode(codeKey(u), str(u, "email"));
        });
        a.on("POST", "v1", "/profile/change_password/sms_code", r -> {
            JsonObject u = s.findUserByLogin(r.p("phone", r.p("email", "")));
            if (u == null) throw fieldError("phone", "No user with this phone");
            return sendCode(codeKey(u), str(u, "email"));
        });
        a.on("POST", "v1", "/profile/change_password/sms_verify", r -> {
            JsonObject u = s.findUserByLogin(r.p("phone", r.p("email", "")));
            checkCode(u == null ? "" : codeKey(u), r.p("code", ""));
            return ok("token", r.p("code", ""));
        });
        a.on("POST", "v1", "/profile/change_password_verified", r -> {
            JsonObject u = s.findUserByLogin(r.p("phone", r.p("email", "")));
            if (u == null && r.userId() != null) u = me(r);
            if (u == null) throw fieldError("phone", "No user with this phone");
            checkCode(codeKey(u), r.p("code", r.p("token", "")));
            codes.remove(codeKey(u));
            setPassword(u, r.p("password", r.p("new_password", "")));
            return ok("message", "Password changed");
        });
        // "pwd": whether the current password is asked for; an account made by social sign-in has none.
        a.on("GET", "v1", "/profile/change_password/settings", r -> ok("pwd", !flag(me(r), "social_only")));
        a.on("POST", "v1", "/profile/change_current_password", r -> {
            JsonObject u = me(r);
            JsonObject errors = new JsonObject();
            if (!flag(u, "social_only") && !str(u, "password").equals(r.p("curr_pwd", ""))) errors.addProperty("curr_pwd", "Wrong password");
            if (r.p("pwd", "").length() < 6) errors.addProperty("pwd", "The password must be at least 6 characters");
            else if (!r.p("pwd", "").equals(r.p("pwd1", ""))) errors.addProperty("pwd1", "The passwords differ");
            if (errors.size() > 0) return obj("status", "error", "errors", errors);
            setPassword(u, r.p("pwd", ""));
            u.remove("social_only");
            return ok("message", "Your password has been changed");
        });
        a.on("POST", "v1", "/profile/resend_email", r -> ok("message", "A confirmation link was sent to " + str(me(r), "email")));
        a.on("GET", "v1", "/profile/settings\\.json", r -> ok("settings", profile(r, me(r))));
        a.on("POST", "v1", "/profile/settings\\.json", this::editProfile);
        a.on("GET", "v1", "/profile/user_settings\\.json", r -> ok("settings", profile(r, me(r))));
        // The company settings page reads the field values at the top level.
        a.on("GET", "v1", "/profile/company_settings\\.json", r -> {
            JsonObject out = s.settingsOf(uid(r)).getAsJsonObject("company").deepCopy();
            // Unset fields are left out: the page sets every field it is given.
            out.entrySet().removeIf(e -> e.getValue().isJsonNull());
            // The statuses shown under the name and the domain (none while they are empty).
            out.addProperty("company_status", str(out, "name").isEmpty() ? "" : "Approved");
            out.addProperty("domain_status", str(out, "slug").isEmpty() ? "" : "Approved");
            out.addProperty("status", "ok");
            return out;
        });
        a.on("POST", "v1", "/profile/company_settings\\.json", r -> {
            JsonObject company = s.settingsOf(uid(r)).getAsJsonObject("company");
            JsonObject posted = r.body.has("settings") && r.body.get("settings").isJsonObject()
                    ? r.body.getAsJsonObject("settings") : r.body;
            if (posted.has("name") && str(posted, "name").trim().length() < 3) {
                return obj("status", "error", "result", obj("name", ApiServer.json(java.util.Collections.singletonList("Enter a business name of 3 or more characters"))));
            }
            for (Map.Entry<String, JsonElement> e : posted.entrySet()) company.add(e.getKey(), e.getValue());
            return ok("result", "Company settings have been saved", "settings", company);
        });
        a.on("POST", "v1", "/profile/image", r -> {
            JsonObject u = me(r);
            if (r.files.isEmpty()) throw fieldError("image", "No image");
            long id = s.addImage(r.files.values().iterator().next());
            u.addProperty("avatar_url", s.imageUrl(r, id));
            return ok("avatar_url", u.get("avatar_url"), "url", u.get("avatar_url"));
        });
        a.on("POST", "v1", "/profile/company_doc", r -> {
            me(r);
            if (r.files.isEmpty()) throw fieldError("file", "No file");
            long id = s.addImage(r.files.values().iterator().next());
            // The company settings name the attached document's URL under the document's name.
            if (!r.p("name", "").isEmpty()) s.settingsOf(uid(r)).getAsJsonObject("company").addProperty(r.p("name", ""), s.imageUrl(r, id));
            return ok("id", id, "name", r.p("name", ""));
        });
        a.on("GET", "v1", "/profile/info", this::profileInfo);
        a.on("GET", "v1", "/profile/alerts", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : s.notifications.getOrDefault(uid(r), new java.util.ArrayList<>())) {
                // The profile page shows unread notifications as alerts that can be closed.
                if (!n.get("is_read").getAsBoolean()) {
                    out.add(obj("id", n.get("id"), "title", n.get("title"), "content", n.get("text"), "type", "success",
                            "can_close", true, "log_close", true));
                }
            }
            return ok("alerts", out, "results", out);
        });
        a.on("POST", "v1", "/profile/alerts/close/(\\d+)", r -> {
            for (JsonObject n : s.notifications.getOrDefault(uid(r), new java.util.ArrayList<>())) {
                if (n.get("id").getAsLong() == r.gl(1)) n.addProperty("is_read", true);
            }
            return ok();
        });
        a.on("GET", "v1", "/profile/delete", r -> ok("reasons", ApiServer.json(java.util.Arrays.asList(
                obj("id", 1, "name", "I sold my item"), obj("id", 2, "name", "Too many messages"),
                obj("id", 3, "name", "Other")))));
        a.on("POST", "v1", "/profile/delete", r -> {
            // Deletion is confirmed through a link sent by email; a post without a reason resends it.
            JsonObject u = me(r);
            if (!u.has("delete_token")) u.addProperty("delete_token", ApiServer.newToken());
            if (r.body.size() > 0) u.add("delete_reason", r.body);
            s.codes.put("delete:" + str(u, "delete_token"), String.valueOf(u.get("user_id").getAsInt()));
            return ok("email", u.get("email"), "message", "Open the link we sent to " + str(u, "email") + " to delete your account");
        });
        a.on("GET", "v1", "/profile/delete/confirm/([0-9a-f]+)", r -> {
            String userId = s.codes.remove("delete:" + r.g(1));
            JsonObject u = userId == null ? null : s.user(Integer.parseInt(userId));
            if (u == null) throw new Fail(404, "The link is expired");
            int id = u.get("user_id").getAsInt();
            for (JsonObject ad : s.adverts.values()) {
                if (ad.get("user_id").getAsInt() == id) ad.addProperty("status", "deleted");
            }
            s.users.remove(id);
            for (Store.Session session : s.sessions.values()) {
                if (session.userId != null && session.userId == id) {
                    session.userId = null;
                    session.uidChanged = true;
                }
            }
            return ok("message", "Your account was deleted");
        });
        // A confirmed phone is changed after a call to it; no call leaves the stand-in, so the
        // first status check after the request takes the call as answered.
        a.on("GET", "v1", "/get-phone-change-status", r -> {
            JsonObject u = me(r);
            if (!u.has("pending_phone")) return obj("confirmation_type", "phone", "status", "failed");
            u.add("phone", u.remove("pending_phone"));
            u.addProperty("phone_confirmed", true);
            return obj("confirmation_type", "phone", "status", "confirmed");
        });
        a.on("POST", "v1", "/confirm-phone-change", r -> {
            JsonObject u = me(r);
            String phone = r.p("new_phone", r.p("phone", "")).replaceAll("[ -]", "");
            if (!phone.matches(str(s.config, "phone_number_regexp"))) return obj("status", "error", "error_message", "Wrong phone number");
            JsonObject other = s.findUserByLogin(phone);
            if (other != null && other != u) return obj("status", "error", "error_message", "This phone is registered");
            u.addProperty("pending_phone", phone);
            return obj("confirmation_type", "phone", "status", "pending");
        });
        a.on("POST", "v1", "/support-phone-change", r -> {
            s.reports.add(obj("type", "phone_change", "user_id", uid(r), "data", r.body));
            return ok("message", "Your request was sent to support");
        });
        a.on("POST", "v1", "/profile/request-help", r -> {
            s.reports.add(obj("type", "help", "user_id", r.userId(), "data", r.body, "date", Store.now()));
            return ok("message", "Your request was sent");
        });
        a.on("POST", "v1", "/feedback", r -> {
            if (r.p("text", "").trim().isEmpty()) throw fieldError("text", "Write your feedback");
            s.reports.add(obj("type", "feedback", "user_id", r.userId(), "text", r.p("text", "")));
            return ok("message", "Thank you");
        });
        a.on("GET", "v1", "/profile/blocked-user\\.json", r -> {
            JsonObject u = me(r);
            boolean blocked = "blocked".equals(str(u, "status"));
            return ok("is_blocked", blocked, "forms", new JsonArray());
        });
        a.on("GET", "v2", "/profile/forbidden-action/([^/]+)\\.json", r -> ok("id", r.g(1), "is_blocked",
                "blocked".equals(str(me(r), "status"))));
        // The documents form of a blocked user: a document type, then that type's fields.
        a.on("GET", "v1", "/docs/form\\.json", r -> {
            JsonArray onModeration = new JsonArray();
            for (JsonObject rep : s.reports) {
                if ("doc_form".equals(str(rep, "type")) && rep.get("user_id").getAsInt() == uid(r)) {
                    onModeration.add(rep.getAsJsonObject("data").get("doc_type"));
                }
            }
            JsonArray forms = new JsonArray();
            // Document types are numbered from 0, the app's default choice.
            for (int type = 0; type <= 1; type++) {
                forms.add(obj("doc_type", type, "form", ApiServer.json(java.util.Arrays.asList(
                        obj("name", "document", "title", "Photo of the document", "input_type", "file"),
                        obj("name", "comment", "title", "Comment", "input_type", "input")))));
            }
            return ok("main", ApiServer.json(java.util.Collections.singletonList(obj("name", "doc_type", "title", "Document type",
                    "values", ApiServer.json(java.util.Arrays.asList(obj("id", 0, "value", "National ID"), obj("id", 1, "value", "Passport")))))),
                    "alert", "Send a document that proves who you are (" + r.p("type", "") + ")",
                    "doc_types_on_moderation", onModeration, "forms", forms);
        });
        a.on("POST", "v1", "/docs/form\\.json", r -> {
            if (r.p("doc_type", "").isEmpty()) return obj("status", "error", "message", "Choose the document type",
                    "result", obj("doc_type", "Required"));
            s.reports.add(obj("type", "doc_form", "user_id", uid(r), "data", r.body));
            return ok("message", "Your documents were sent for review");
        });
        a.on("POST", "v1", "/docs/upload", r -> {
            me(r);
            if (r.files.isEmpty()) return obj("status", "error", "message", "No file", "result", obj("image", "No file"));
            return ok("image", String.valueOf(s.addImage(r.files.values().iterator().next())));
        });
        a.on("POST", "v1", "/save_token", r -> {
            s.pushTokens.put(r.p("token", ""), r.userId() == null ? "" : String.valueOf(r.userId()));
            s.pushTokens.remove(r.p("old_token", ""));
            return ok();
        });
        // Notification settings as a list of {key, title, value}; a post sets the listed keys.
        a.on("GET", "v1", "/profile/settings/notifications", r -> ok("result", notificationSettings(uid(r))));
        a.on("POST", "v1", "/profile/settings/notifications", r -> {
            JsonObject n = s.settingsOf(uid(r)).getAsJsonObject("notifications");
            JsonElement posted = r.body.get("settings");
            if (posted != null && posted.isJsonArray()) {
                for (JsonElement e : posted.getAsJsonArray()) {
                    String key = str(e.getAsJsonObject(), "key");
                    if (!n.has(key)) throw fieldError(key, "No such setting");
                    n.addProperty(key, e.getAsJsonObject().get("value").getAsBoolean());
                }
            }
            return ok("result", notificationSettings(uid(r)));
        });
        // Phone confirmation, keyed by the phone in the path: a code by SMS (kept in Store.codes,
        // no SMS leaves the stand-in), or a call, which is not placed and so counts as answered.
        a.on("POST", "v1", "/send-confirm-code/([^/]+)", r -> {
            JsonObject out = sendCode(r.g(1), null);
            codes.put("attempts:" + r.g(1), "3");
            out.addProperty("can_resend", 60);
            return out;
        });
        a.on("POST", "v1", "/confirm-phone/([^/]+)", r -> {
            String phone = r.g(1);
            String code = r.p("code", "");
            if (code.isEmpty() || !code.equals(codes.get(phone))) {
                int left = Math.max(0, Integer.parseInt(codes.getOrDefault("attempts:" + phone, "1")) - 1);
                codes.put("attempts:" + phone, String.valueOf(left));
                if (left == 0) codes.remove(phone);
                return obj("status", "error", "message", "Wrong code", "rest_of_attempts", left, "can_resend", true);
            }
            codes.remove(phone);
            confirmPhone(r, phone);
            return ok("message", "Your phone number is confirmed");
        });
        a.on("POST", "v1", "/confirm-call/([^/]+)", r -> {
            codes.put("call:" + r.g(1), "called");
            return ok();
        });
        a.on("GET", "v1", "/phone-check-call-status/([^/]+)", r -> {
            if (codes.remove("call:" + r.g(1)) == null) return ok("action", "failed", "message", "No call was requested");
            confirmPhone(r, r.g(1));
            return ok("action", "finished");
        });
        a.on("*", "v1", "/profile/install_referral_params", r -> {
            s.upload("install_referral_params", ApiServer.json(r.query));
            return ok();
        });
        a.on("GET", "v1", "/profile/referral_program_info\\.json", r -> {
            int me = uid(r);
            JsonArray invited = new JsonArray();
            for (JsonObject u : s.users.values()) {
                if (u.has("referrer_user_id") && u.get("referrer_user_id").getAsInt() == me) {
                    invited.add(obj("user_id", u.get("user_id"), "is_new_user", s.adverts.values().stream()
                                    .noneMatch(ad -> ad.get("user_id").equals(u.get("user_id"))),
                            "avatar_url", u.get("avatar_url"), "first_name", u.get("first_name"), "phone", u.get("phone")));
                }
            }
            // Billing is not rebuilt: no bonus is ever paid out.
            return ok("invited_users", invited, "bonus_earned", 0, "referral_url", r.abs("/invite/" + me));
        });
        a.on("POST", "v1", "/profile/send_referral_invites\\.json", r -> {
            int me = uid(r);
            JsonElement contacts = r.body.get("contacts");
            int n = contacts != null && contacts.isJsonArray() ? contacts.getAsJsonArray().size() : 0;
            s.reports.add(obj("type", "referral_invites", "user_id", me, "data", r.body));
            return ok("sent", n);
        });
    }

    private static final String[][] NOTIFICATION_TITLES = {{"messages", "New messages"}, {"feedbacks", "Opinions about me"},
            {"followers", "New followers"}, {"saved_searches", "New adverts in saved searches"}, {"promotions", "Offers and news"},
            {"sms_info", "SMS about my adverts"}};

    private JsonArray notificationSettings(int userId) {
        JsonObject n = s.settingsOf(userId).getAsJsonObject("notifications");
        JsonArray out = new JsonArray();
        for (String[] k : NOTIFICATION_TITLES) out.add(obj("key", k[0], "title", k[1], "value", n.get(k[0])));
        return out;
    }

    private JsonObject me(Req r) {
        JsonObject u = s.user(r.userId());
        if (u == null) throw new Fail(401, "Please sign in");
        return u;
    }

    private int uid(Req r) {
        return me(r).get("user_id").getAsInt();
    }

    static Fail fieldError(String field, String message) {
        JsonArray msgs = new JsonArray();
        msgs.add(message);
        return new Fail(400, obj("status", "error", "result", obj(field, msgs), "message", message));
    }

    /** Codes go to the phone, or to the email of a user without one. */
    private static String codeKey(JsonObject u) {
        return str(u, "phone").isEmpty() ? str(u, "email") : str(u, "phone");
    }

    private void setPassword(JsonObject u, String password) {
        if (password.length() < 6) throw fieldError("password", "The password must be at least 6 characters");
        u.addProperty("password", password);
    }

    private JsonObject sendCode(String key, String email) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(key, code);
        return ok("message", "A code was sent", "request_id", key, "phone", key, "email", email, "code_length", 4);
    }

    private void confirmPhone(Req r, String phone) {
        JsonObject u = s.user(r.userId());
        if (u != null && str(u, "phone").replaceAll("[^0-9]", "").equals(phone.replaceAll("[^0-9]", ""))) {
            u.addProperty("phone_confirmed", true);
        }
    }

    private void checkCode(String key, String code) {
        if (code.isEmpty() || !code.equals(codes.get(key))) throw fieldError("code", "Wrong code");
    }

    private Object login(Req r) {
        String login = r.p("email", r.p("login", r.p("phone", "")));
        JsonObject u = s.findUserByLogin(login);
        if (u == null || !str(u, "password").equals(r.p("password", ""))) {
            throw new Fail(400, obj("status", "error", "result", "error", "message", "Wrong email, phone or password"));
        }
        // The app opens the blocked page for a "redirect" answer, with the reason its documents form is asked for;
        // the session is kept so that the blocked user can send the documents.
        if ("blocked".equals(str(u, "status"))) {
            signIn(r, u);
            throw new Fail(403, obj("status", "error", "type", "redirect", "reason", "blocked_user",
                    "title", "Your account is blocked", "message", "Your account is blocked"));
        }
        return signIn(r, u);
    }

    private JsonObject signIn(Req r, JsonObject u) {
        r.session.userId = u.get("user_id").getAsInt();
        r.session.uidChanged = true;
        u.addProperty("last_seen", Store.now());
        return ok("result", "ok", "settings", profile(r, u), "user_id", u.get("user_id"));
    }

    private Object registerUser(Req r) {
        String email = r.p("email", "").trim();
        String phone = r.p("phone", "").trim();
        String first = r.p("first_name", r.p("name", "")).trim();
        String last = r.p("last_name", "").trim();
        if (email.isEmpty() && phone.isEmpty()) throw fieldError("email", "Enter your email or phone");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fieldError("email", "Wrong email");
        if (!phone.isEmpty() && !phone.matches(str(s.config, "phone_number_regexp"))) throw fieldError("phone", "Wrong phone number");
        if ((!email.isEmpty() && s.findUserByLogin(email) != null) || (!phone.isEmpty() && s.findUserByLogin(phone) != null)) {
            throw fieldError(email.isEmpty() ? "phone" : "email", "This user is already registered");
        }
        if (first.isEmpty()) throw fieldError("first_name", "Enter your name");
        String password = r.p("password", "");
        if (password.length() < 6) throw fieldError("password", "The password must be at least 6 characters");
        JsonObject u = s.createUser(email, phone.isEmpty() ? null : phone, password, first, last);
        u.addProperty("email_confirmed", false);
        if (!r.p("referrer_user_id", "").isEmpty()) u.addProperty("referrer_user_id", r.pi("referrer_user_id", 0));
        return signIn(r, u);
    }

    private Object socialLogin(Req r) {
        // The sign-in service is not rebuilt: the posted email (or token) names the account.
        String email = r.p("email", r.p("token", r.p("access_token", ""))).trim();
        if (email.isEmpty()) throw fieldError("token", "No account data");
        JsonObject u = s.findUserByLogin(email);
        // A Facebook account that names no email signs in no one: the app asks for the email.
        if (u == null && !email.contains("@") && r.g(1).equals("check_auth")) return ok("email", null);
        if (u == null) {
            u = s.createUser(email.contains("@") ? email : "", null, ApiServer.newToken(),
                    r.p("first_name", r.p("name", "User")), r.p("last_name", ""));
            u.addProperty("social_only", true);
        }
        u.addProperty(r.g(1).equals("check_auth") ? "has_facebook_auth" : "has_google_auth", true);
        // The app asks for an email when the answer names none.
        JsonObject out = signIn(r, u);
        out.add("email", u.get("email"));
        return out;
    }

    private Object editProfile(Req r) {
        JsonObject u = me(r);
        JsonObject posted = r.body.has("settings") && r.body.get("settings").isJsonObject()
                ? r.body.getAsJsonObject("settings") : r.body;
        // Field errors come back as status "error" with {field: [message]}, which the settings pages read.
        for (String k : new String[]{"first_name", "last_name", "email", "phone", "sex", "birthday", "web_site_url", "feedback_enabled", "chat_enabled"}) {
            if (!posted.has(k)) continue;
            if (k.equals("first_name") && posted.get(k).getAsString().trim().isEmpty()) return fieldError(k, "Enter your name").body;
            if (k.equals("email") && !posted.get(k).getAsString().equals(str(u, "email"))) {
                String email = posted.get(k).getAsString().trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fieldError("email", "Wrong email").body;
                JsonObject other = s.findUserByLogin(email);
                if (other != null && other != u) return fieldError("email", "This email is taken").body;
                u.addProperty("email_confirmed", false);
            }
            if (k.equals("phone") && !posted.get(k).getAsString().equals(str(u, "phone"))) {
                // Only an unconfirmed phone is changed directly; a confirmed one through /confirm-phone-change.
                String phone = posted.get(k).getAsString().replaceAll("[ -]", "");
                if (u.get("phone_confirmed").getAsBoolean()) return fieldError("phone", "Confirm the change of a confirmed phone").body;
                if (!phone.matches(str(s.config, "phone_number_regexp"))) return fieldError("phone", "Wrong phone number").body;
                JsonObject other = s.findUserByLogin(phone);
                if (other != null && other != u) return fieldError("phone", "This phone is registered").body;
                u.addProperty("phone", phone);
                continue;
            }
            u.add(k, posted.get(k));
        }
        return ok("settings", profile(r, u));
    }

    private static boolean flag(JsonObject u, String key) {
        return u.has(key) && u.get(key).getAsBoolean();
    }

    /** The profile as the app's ProfileConverter reads it. */
    JsonObject profile(Req r, JsonObject u) {
        int id = u.get("user_id").getAsInt();
        JsonObject delivery = s.settingsOf(id).getAsJsonObject("delivery");
        JsonObject p = obj("user_id", id, "email", u.get("email"), "phone", u.get("phone"), "first_name", u.get("first_name"),
                "last_name", u.get("last_name"), "user_name", Store.fullName(u), "user_phone", u.get("phone"),
                "avatar_url", u.get("avatar_url"), "avatar_status", u.get("avatar_url").isJsonNull() ? null : "active",
                "email_confirmed", u.get("email_confirmed"), "phone_confirmed", u.get("phone_confirmed"),
                "phone_can_send_sms", true, "phone_need_confirm", u.get("phone_confirmed").getAsBoolean() ? "" : str(u, "phone"),
                "phone_confirm_type", u.get("phone_confirmed").getAsBoolean() ? "none" : "sms",
                "has_facebook_auth", u.get("has_facebook_auth"), "has_google_auth", u.get("has_google_auth"),
                "status", u.get("status"), "can_request_help", true, "can_switch_chat", true,
                "can_manage_account", true, "chat_enabled", u.get("chat_enabled"), "can_switch_feedback", true,
                "feedback_enabled", u.get("feedback_enabled"), "can_edit_web_site", true,
                "web_site_url", u.get("web_site_url"), "birthday", u.get("birthday"), "sex", u.get("sex"),
                "can_delivery", delivery.get("can_delivery"), "is_agent", flag(u, "is_agent"), "is_agent_car_dealer", flag(u, "is_agent_car_dealer"),
                "is_agent_property", false, "is_offline_teamlead", flag(u, "is_offline_teamlead"),
                "is_sudo", r.session != null && r.session.sudoFrom != null,
                "remote_sync_time", Store.now(), "followers", s.followersOf(id).size(),
                "followings", s.follows.getOrDefault(id, new java.util.LinkedHashSet<>()).size(),
                "verified", u.get("phone_confirmed"), "is_paid_employer", false);
        // What has no value is left out: the app reads a JSON null as the text "null".
        p.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return p;
    }

    private Object profileInfo(Req r) {
        JsonObject u = me(r);
        int id = u.get("user_id").getAsInt();
        List<String> scopes = java.util.Arrays.asList(r.p("scope", "").split(","));
        JsonObject out = ok();
        if (scopes.contains("short_user_info")) {
            out.add("short_user_info", obj("user_id", id, "first_name", u.get("first_name"),
                    "last_name", u.get("last_name"), "user_avatar_url", u.get("avatar_url")));
        }
        if (scopes.contains("ads_per_status_info")) out.add("ads_per_status_info", AdvertRoutes.statusCounts(s, id));
        if (scopes.contains("potential_clients_info")) {
            out.add("potential_clients_info", obj("potential_clients_new_count", ServiceRoutes.leads(s, id, false).size()));
        }
        if (scopes.contains("followers_info")) {
            out.add("followers_info", obj("followers_count", s.followersOf(id).size(),
                    "following_count", s.follows.getOrDefault(id, new java.util.LinkedHashSet<>()).size()));
        }
        if (scopes.contains("feedback_info")) {
            JsonObject kinds = obj("positive", 0, "negative", 0, "neutral", 0);
            for (JsonObject o : s.opinions) {
                if (o.get("user_id").getAsInt() != id) continue;
                String k = "good".equals(str(o, "rating")) ? "positive" : "bad".equals(str(o, "rating")) ? "negative" : "neutral";
                kinds.addProperty(k, kinds.get(k).getAsInt() + 1);
            }
            kinds.addProperty("feedback_url", "/api/v1/opinions/u" + id + ".json");
            out.add("feedback_info", kinds);
        }
        if (scopes.contains("account_info")) {
            out.add("account_info", obj("email_confirmed", u.get("email_confirmed"),
                    "phone_need_confirm", u.get("phone_confirmed").getAsBoolean() ? "" : str(u, "phone")));
        }
        if (scopes.contains("views_stats")) {
            int views = 0;
            for (JsonObject ad : s.adverts.values()) if (ad.get("user_id").getAsInt() == id) views += ad.get("views").getAsInt();
            out.add("views_stats", obj("views", views, "total", views));
        }
        if (scopes.contains("balance_info")) {
            // Billing is not rebuilt: nothing is ever bought, so the balance stays empty.
            out.add("balance_info", obj("boosts", new JsonArray(), "tops", new JsonArray(), "tops_active", null, "cashback", 0,
                    "remaining", u.get("balance"), "hide_balance", false));
        }
        if (scopes.contains("managers_help")) {
            long last = 0;
            for (JsonObject rep : s.reports) {
                if ("help".equals(str(rep, "type")) && rep.get("user_id").equals(u.get("user_id"))) last = rep.get("date").getAsLong();
            }
            out.add("managers_help", obj("can_request_help", last == 0, "is_help_requested", last > 0, "prev_request_time", last));
        }
        return out;
    }
}
