/*
 * Keeps an ordered list of AccountInfo entries keyed by account id, with the list created only on
 * the first add. Lookup returns the first entry whose id matches, removal drops every matching
 * entry, and iteration walks the list by index.
 */
package tv.accedo.astro.common.model.account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class AccountList implements Iterable<AccountInfo> {

    /**
     * Null until addNewAccount first runs; every reader checks for null, so a list never created
     * behaves like an empty one.
     */
    private List<AccountInfo> accountInfoList;


    /**
     * Does not check for an existing entry, so calling twice with "a" stores two entries and
     * getAccount("a") returns the first. A null id is stored, but getAccount(null) never finds it.
     */
    public void addNewAccount(String accountId) {
        if (accountInfoList == null) {
            accountInfoList = new ArrayList<>();
        }
        AccountInfo newAccount = new AccountInfo(accountId);
        accountInfoList.add(newAccount);
    }

    /**
     * Linear scan in insertion order; returns null for a null id, a never-created list or no
     * match.
     */
    public AccountInfo getAccount(String accountId) {
        if (accountId == null || accountInfoList == null)
            return null;
        for (AccountInfo info : accountInfoList) {
            if (accountId.equals(info.getAccountId()))
                return info;
        }
        return null;
    }

    public void removeAccount(String accountId) {
        if (accountId != null && accountInfoList != null) {
            for (int i = 0; i < accountInfoList.size(); i++) {
                AccountInfo info = accountInfoList.get(i);
                if (accountId.equals(info.getAccountId())) {
                    accountInfoList.remove(info);
                    // Steps back because remove shifts later entries left; with matches at 0 and
                    // 1, removing index 0 moves the second to 0, and i-- followed by i++ checks 0
                    // again instead of skipping it.
                    i--;
                }
            }
        }
    }

    @Override
    public Iterator<AccountInfo> iterator() {
        // Reads the live list by position with no modification check, so adding or removing during
        // iteration shifts which entries are returned.
        return new Iterator<AccountInfo>() {
            private int cursor = 0;

            @Override
            public boolean hasNext() {
                return accountInfoList != null && cursor < accountInfoList.size();
            }

            @Override
            public AccountInfo next() {
                if (!hasNext())throw new NoSuchElementException();
                AccountInfo curr = accountInfoList.get(cursor);
                cursor++;
                return curr;
            }

            @Override
            public void remove() {
                throw new java.lang.UnsupportedOperationException();
            }
        };
    }
}
