package com.cysavan.presentation.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo;

/**
 * The contact last chosen in the contact list, for the screen that shows it
 */
public class ContactLiveData extends MutableLiveData<ContactInfo> {

    /**
     * One shared instance, so a new observer gets the last contact set until another replaces it.
     */
    private static final ContactLiveData INSTANCE = new ContactLiveData();

    private ContactLiveData() {
    }

    public static ContactLiveData getInstance() {
        return INSTANCE;
    }
}
