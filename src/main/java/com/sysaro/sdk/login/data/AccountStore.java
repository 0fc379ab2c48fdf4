/*
 * Persists accounts in one SharedPreferences file. getAccount and putAccount read and write a
 * whole account under a given slot key, while the list methods each load the full saved list,
 * change it in memory and write it all back. Username is the only identity: addAccount moves an
 * account to the front, saveAccount keeps its place, deleteAccount drops every match, and
 * markLoggedOut only blanks autoStr. Entries that fail to parse or lack a suid are dropped on
 * load, so the next save removes them for good.
 */
package com.sysaro.sdk.login.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysaro.sdk.SdkConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Accounts kept as JSON in SdkConstants.userPrefsFile: two single-account slots (CURRENT_KEY,
 * LAST_KEY) and the list of saved accounts, most recent first. Accounts are matched by username.
 */
public class AccountStore {
    public static final String CURRENT_KEY = "current_account";
    public static final String LAST_KEY = "last_account";
    private static final String LIST_KEY = "saved_accounts";

    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences(SdkConstants.userPrefsFile, Context.MODE_PRIVATE);
    }

    /**
     * The account in the slot, null when empty.
     */
    public Account getAccount(String key) {
        // An empty slot, unparsable text and an object without a suid all return null, so callers
        // cannot tell these cases apart.
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return Account.fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the account in the slot; null clears it.
     */
    public void putAccount(Account account, String key) {
        if (account == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, account.toJson().toString()).apply();
        }
    }

    /**
     * Puts the account first in the saved list, replacing the one with the same username.
     */
    public void addAccount(Account account) {
        // Example: with saved [bob, amy], addAccount(amy) removes the old amy and gives [amy,
        // bob].
        ArrayList<Account> list = load();
        remove(list, account.username);
        list.add(0, account);
        save(list);
    }

    /**
     * Updates the saved account with the same username where it stands, or adds it first.
     */
    public void saveAccount(Account account) {
        ArrayList<Account> list = load();
        // findAccount returns the list element itself, and Account keeps Object identity for
        // equals, so indexOf finds its position. With no match, indexOf(null) is -1 because the
        // loaded list never holds null. Example: with saved [bob, amy], saveAccount(amy) gives
        // [bob, amy] with amy replaced in place.
        int index = list.indexOf(findAccount(list, account.username));
        if (index < 0) {
            list.add(0, account);
        } else {
            list.set(index, account);
        }
        save(list);
    }

    public void deleteAccount(Account account) {
        ArrayList<Account> list = load();
        remove(list, account.username);
        save(list);
    }

    /**
     * Clears the saved account's autoStr, so it is not logged in again without a password.
     */
    public void markLoggedOut(Account account) {
        ArrayList<Account> list = load();
        Account saved = findAccount(list, account.username);
        if (saved != null) {
            // saved is the object inside list, so this change reaches the prefs through
            // save(list).
            saved.autoStr = "";
            save(list);
        }
    }

    /**
     * The saved accounts, most recent first.
     */
    public ArrayList<Account> load() {
        ArrayList<Account> list = new ArrayList<>();
        try {
            // A missing key reads as an empty array; invalid JSON leaves the list empty after the
            // exception is printed.
            JSONArray array = new JSONArray(prefs.getString(LIST_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                Account account = Account.fromJson(array.optJSONObject(i));
                if (account != null) {
                    list.add(account);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The account in list with this username, null when none (or list is null).
     */
    public static Account findAccount(ArrayList list, String username) {
        // A null username matches nothing, not even an account whose username is null.
        if (list == null || username == null) {
            return null;
        }
        for (Object o : list) {
            Account account = (Account) o;
            if (username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private static void remove(ArrayList<Account> list, String username) {
        Account found;
        // The loop runs until no match is left, so every entry with that username is removed,
        // duplicates included.
        while ((found = findAccount(list, username)) != null) {
            list.remove(found);
        }
    }

    private void save(ArrayList<Account> list) {
        JSONArray array = new JSONArray();
        for (Account account : list) {
            array.put(account.toJson());
        }
        prefs.edit().putString(LIST_KEY, array.toString()).apply();
    }
}
