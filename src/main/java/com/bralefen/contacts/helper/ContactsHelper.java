/*
 * Builds contact-list rows from ImApi's contact list and keeps them in static lists and maps. Each
 * load method first rebuilds the private entries, firstCharIndex and userIndex, then copies them
 * into one public set: loadFilteredContacts fills the filtered fields and loadAllContacts fills
 * the all fields. A row gets showHeader where its first character differs from the row before it,
 * firstCharIndex maps a first character to its header row, and userIndex maps a user id to its
 * row. The instance methods are synchronized, but the data is static and the public fields are
 * read without the lock.
 */
package com.bralefen.contacts.helper;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsHelper {
    /**
     * Working list shared by both load methods, so isEmpty and isContactsAvailable report on
     * whichever load ran last.
     */
    private static ArrayList<ContactsEntry> entries = new ArrayList<ContactsEntry>();
    public static ArrayList<ContactsEntry> filteredEntries = new ArrayList<ContactsEntry>();
    public static ArrayList<ContactsEntry> allEntries = new ArrayList<ContactsEntry>();

    private static HashMap<String, Integer> firstCharIndex = new HashMap<String, Integer>();
    public static HashMap<String, Integer> filteredFirstCharIndex = new HashMap<String, Integer>();
    public static HashMap<String, Integer> allFirstCharIndex = new HashMap<String, Integer>();

    private static HashMap<String, Integer> userIndex = new HashMap<String, Integer>();
    public static HashMap<String, Integer> filteredUserIndex = new HashMap<String, Integer>();
    public static HashMap<String, Integer> allUserIndex = new HashMap<String, Integer>();

    /**
     * Lazy creation checked twice; volatile makes the fully built instance visible to threads that
     * skip the lock.
     */
    public static volatile ContactsHelper instance = null;

    public static ContactsHelper getInstance() {
        if (instance == null) {
            synchronized (ContactsHelper.class) {
                if (instance == null) {
                    instance = new ContactsHelper();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isContactsAvailable() {
        // Because isReady returns true, this is true only when the last load produced at least one
        // entry.
        if (!isEmpty())
            return true;
        else
            return !isReady();
    }

    public synchronized boolean isReady() {
        return true;
    }

    public synchronized boolean isEmpty() {
        return (entries == null || entries.size() == 0);
    }

    public synchronized void reset() {

    }

    public synchronized void clearEntries() {
        // Only the working list is cleared; filteredEntries and allEntries keep their rows.
        entries.clear();
        ImApi.getInstance().getContactList();
    }

    public synchronized void loadFilteredContacts(ArrayList<String> currentList) {
        if (entries == null) {
            entries = new ArrayList<>();
        } else {
            entries.clear();
        }

        List<ContactBean> dbList = ImApi.getInstance().getContactList();
        if (firstCharIndex == null) {
            firstCharIndex = new HashMap<String, Integer>();
        } else {
            firstCharIndex.clear();
        }

        if (userIndex == null) {
            userIndex = new HashMap<String, Integer>();
        } else {
            userIndex.clear();
        }

        LivingLog.log("ContactsView", "数据库获取联系人-----dbList.size==" + dbList.size());

        // 排除 currentList 中已有的联系人
        List<ContactBean> filterList = new ArrayList<>();
        for (int i = 0; i < dbList.size(); i++) {
            if (dbList.get(i) == null) {
                continue;
            }
            // With a null or empty currentList no contact passes, so the filtered results come out
            // empty.
            if (currentList != null && currentList.size() > 0) {
                if (currentList.indexOf(dbList.get(i).getUserid()) < 0) {
                    filterList.add(dbList.get(i));
                }
            }
        }
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i) == null) {
                continue;
            }
            // filterList holds no nulls, so i is both the filterList index and the entries index.
            userIndex.put(filterList.get(i).getUserid(), i);
            ContactsEntry entry = new ContactsEntry();
            entry.contact = filterList.get(i);
            entry.type = ConstactConstant.TYPE_CONTACT;
            entries.add(entry);
            LivingLog.log("ContactsView", "数据库联系人-----nikename==" + entry.contact.getNickname());
            if (i == 0) {
                entries.get(i).showHeader = true;
                firstCharIndex.put(entries.get(i).contact.getFirstchar(), i);
            } else {
                // The header rule compares neighbours only: first chars A, A, B give headers at 0
                // and 2 and firstCharIndex {A=0, B=2}; A, B, A give headers at 0, 1 and 2, and A's
                // index is overwritten to 2. Grouping therefore depends on the order
                // getContactList returns.
                if (entries.get(i - 1).contact.getFirstchar().equals(entries.get(i).contact.getFirstchar())) {
                    entries.get(i).showHeader = false;
                } else {
                    entries.get(i).showHeader = true;
                    firstCharIndex.put(entries.get(i).contact.getFirstchar(), i);
                }
            }
        }


        if (filteredEntries == null) {
            filteredEntries = new ArrayList<>();
        } else {
            filteredEntries.clear();
        }
        // The public copies are refilled in place, so code holding these list or map references
        // sees the new data.
        filteredEntries.addAll(entries);

        if (filteredFirstCharIndex == null) {
            filteredFirstCharIndex = new HashMap<String, Integer>();
        } else {
            filteredFirstCharIndex.clear();
        }
        filteredFirstCharIndex.putAll(firstCharIndex);

        if (filteredUserIndex == null) {
            filteredUserIndex = new HashMap<String, Integer>();
        } else {
            filteredUserIndex.clear();
        }
        filteredUserIndex.putAll(userIndex);
    }

    public synchronized void loadAllContacts() {
        // 载入所有联系人
        if (entries == null) {
            entries = new ArrayList<>();
        } else {
            entries.clear();
        }

        List<ContactBean> dbList = ImApi.getInstance().getContactList();
        if (firstCharIndex == null) {
            firstCharIndex = new HashMap<String, Integer>();
        } else {
            firstCharIndex.clear();
        }

        if (userIndex == null) {
            userIndex = new HashMap<String, Integer>();
        } else {
            userIndex.clear();
        }

        LivingLog.log("ContactsView", "数据库获取联系人-----dbList.size==" + dbList.size());
        for (int i = 0; i < dbList.size(); i++) {
            if (dbList.get(i) == null) {
                continue;
            }
            // pos counts kept entries, not dbList positions: for [c0, null, c2], c2 gets pos 1, so
            // userIndex and firstCharIndex match rows in entries.
            int pos = entries.size();
            userIndex.put(dbList.get(i).getUserid(), pos);
            ContactsEntry entry = new ContactsEntry();
            entry.contact = dbList.get(i);
            entry.type = ConstactConstant.TYPE_CONTACT;
            entries.add(entry);
            LivingLog.log("ContactsView", "数据库联系人-----nikename==" + entry.contact.getNickname() + "    Firstchar=" + entry.contact.getFirstchar() + "    pinyin=" + entry.contact.getPinyin());
            if (pos == 0) {
                entries.get(pos).showHeader = true;
                firstCharIndex.put(entries.get(pos).contact.getFirstchar(), pos);
            } else {
                if (entries.get(pos - 1).contact.getFirstchar().equals(entries.get(pos).contact.getFirstchar())) {
                    entries.get(pos).showHeader = false;
                } else {
                    entries.get(pos).showHeader = true;
                    firstCharIndex.put(entries.get(pos).contact.getFirstchar(), pos);
                }
            }
        }


        if (allEntries == null) {
            allEntries = new ArrayList<>();
        } else {
            allEntries.clear();
        }
        // The filtered and all copies are separate, so loading one set leaves the other as it was.
        allEntries.addAll(entries);

        if (allFirstCharIndex == null) {
            allFirstCharIndex = new HashMap<String, Integer>();
        } else {
            allFirstCharIndex.clear();
        }
        allFirstCharIndex.putAll(firstCharIndex);

        if (allUserIndex == null) {
            allUserIndex = new HashMap<String, Integer>();
        } else {
            allUserIndex.clear();
        }
        allUserIndex.putAll(userIndex);

    }

}
