package com.cysavan.presentation.ui.viewmodel;

import androidx.lifecycle.BusLiveData;

import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo;
import com.miriren.common.entity.proto.EntityOuterClass.Entity.GroupInfo;
import com.cysavan.presentation.ui.base.BaseViewModel;
import com.cysavan.publiclib.entity.reqresult.ReqResult;
import com.cysavan.publiclib.livedatabus.LiveDataBus;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Creates a group from the chosen contacts, and filters the contacts to choose from.
 */
public class CreateGroupViewModel extends BaseViewModel {

    /** A search key and the contacts to search */
    public static class Param {
        public final String filterStr;
        public final List<ContactInfo> contacts;

        private Param(String filterStr, List<ContactInfo> contacts) {
            this.filterStr = filterStr;
            this.contacts = contacts;
        }

        public static Param forName(String name, List<ContactInfo> contacts) {
            return new Param(name, contacts);
        }
    }

    /** The result of {@link #createGroup}, posted by the message dispatcher */
    public BusLiveData<ReqResult<GroupInfo>> getGroupLiveData() {
        // This key must match the one the result is posted to.
        return LiveDataBus.Companion.getTyped("group_create");
    }

    /**
     * Asks for a group of the current user and the contacts. The group is named by the server;
     * the name of the members is only logged.
     */
    public void createGroup(String name, List<ContactInfo> contacts) {
        // One user ID per contact, in list order; an empty list sends an empty array.
        String[] users = new String[contacts.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = contacts.get(i).getUserID();
        }
        // The name is only logged and is not passed to createGroup.
        com.miriren.common.utils.XLog.i(getTAG(), "createGroup " + name);
        LeiaBoxUtils.getGroupManager().createGroup(users);
    }

    /** The contacts whose name or number matches the key */
    public Observable<List<ContactInfo>> filterContacts(Param param) {
        // Runs on subscription, on whatever scheduler the subscriber chooses.
        return Observable.fromCallable(() -> {
            List<ContactInfo> result = new ArrayList<>();
            // A null key is treated as empty, and leading or trailing spaces are ignored.
            String key = param.filterStr == null ? "" : param.filterStr.trim();
            for (ContactInfo contact : param.contacts) {
                EntityOuterClass.Entity.ContactMatchResult match =
                        LeiaBoxUtils.getContactManager().singleContactMatch(contact.toByteArray(), key);
                // Only match types 1 and 2 keep a contact; a null result or any other type drops
                // it.
                if (match != null && (match.getMatchType() == 1 || match.getMatchType() == 2)) {
                    result.add(contact);
                }
            }
            return result;
        });
    }

    /** The same filter over the members of a group */
    public Observable<List<ContactInfo>> filterContactsFromGroup(Param param) {
        // This is the same filter, with no group-specific handling.
        return filterContacts(param);
    }
}
