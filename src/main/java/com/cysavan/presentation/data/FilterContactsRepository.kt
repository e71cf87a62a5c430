/*
 * Four search filters, each wrapped in Observable.fromCallable and subscribed on the io scheduler,
 * so the work runs only once something subscribes and then emits a single list. A null key becomes
 * an empty string and a null input list becomes an empty list. The two contact filters hand the
 * matching to the contact manager, while the company and organization-node filters do a
 * case-insensitive substring test on the name, so an empty key keeps every entry.
 */
package com.cysavan.presentation.data

import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.miriren.common.entity.proto.EntityOuterClass.Entity.MatchContactBaseInfoItem
import com.cysavan.publiclib.utils.LeiaBoxUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Filters contacts, companies and organization nodes by a search key, off the main thread.
 */
class FilterContactsRepository {

    /**
     * The contacts of [contacts] that the contact manager matches with [key] (name or number)
     */
    fun filter(key: String?, contacts: List<ContactBaseInfo>?): Observable<List<ContactBaseInfo>> {
        return Observable.fromCallable {
            val manager = LeiaBoxUtils.getContactManager()
            (contacts ?: emptyList()).filter {
                val match = manager.singleContactMatch(it.toByteArray(), key ?: "")
                // Only match types 1 and 2 keep the contact; a null match or any other type drops
                // it.
                match != null && (match.matchType == 1 || match.matchType == 2)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * All contacts the contact manager matches with [key]
     */
    fun filter(key: String?): Observable<List<MatchContactBaseInfoItem>> {
        return Observable.fromCallable {
            val data = LeiaBoxUtils.getContactManager().matchContactBaseInfo(key ?: "")
            // A null result or a null item list gives an empty list rather than an error.
            data?.itemsList?.toList() ?: emptyList()
        }.subscribeOn(Schedulers.io())
    }

    fun filterCorps(key: String?, corps: List<CorpInfo>?): Observable<List<CorpInfo>> {
        return Observable.fromCallable {
            (corps ?: emptyList()).filter { it.name.contains(key ?: "", true) }
        }.subscribeOn(Schedulers.io())
    }

    fun filterNode(key: String?, nodes: List<CorpOrganizationNode>?): Observable<List<CorpOrganizationNode>> {
        return Observable.fromCallable {
            (nodes ?: emptyList()).filter { it.name.contains(key ?: "", true) }
        }.subscribeOn(Schedulers.io())
    }
}
