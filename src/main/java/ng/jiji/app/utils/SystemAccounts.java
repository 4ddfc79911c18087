package ng.jiji.app.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * The e-mail addresses of the accounts registered on the device.
 */
public final class SystemAccounts {

    private SystemAccounts() {
    }

    private static Account[] accounts(Context context) {
        try {
            return AccountManager.get(context).getAccounts();
        } catch (Exception e) {
            // no GET_ACCOUNTS permission
            return new Account[0];
        }
    }

    private static boolean isEmail(String name) {
        return name != null && Patterns.EMAIL_ADDRESS.matcher(name).matches();
    }

    public static Set<String> getSystemEmails(Context context) {
        Set<String> emails = new LinkedHashSet<>();
        for (Account account : accounts(context)) {
            if (isEmail(account.name)) {
                emails.add(account.name.toLowerCase());
            }
        }
        return emails;
    }

    public static boolean isSystemEmail(Context context, String email) {
        return email != null && getSystemEmails(context).contains(email.trim().toLowerCase());
    }

    /**
     * The account types (com.google, ...) under which the e-mail is registered on the device.
     */
    public static JSONArray accountsForSystemEmail(Context context, String email) {
        JSONArray types = new JSONArray();
        if (email == null) {
            return types;
        }
        String wanted = email.trim();
        for (Account account : accounts(context)) {
            if (account.name != null && account.name.equalsIgnoreCase(wanted)) {
                types.put(account.type);
            }
        }
        return types;
    }
}
