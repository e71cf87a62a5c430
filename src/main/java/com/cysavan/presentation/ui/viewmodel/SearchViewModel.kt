/*
 * Search filtering for contacts, corporations and organization nodes, plus external contact search
 * and group creation. Each filter method wraps its parameter object in a one-item Observable and
 * debounces it on the Android main thread. It then drops the item when the trimmed search text is
 * empty, and otherwise switchMaps to the matching FilterContactsRepository call with the trimmed
 * text and the optional list to search. The nested Param, GroupParam and CorpOrgNodeParam classes
 * carry that text and list, and subscribers receive the repository's result list. The other two
 * methods hand their work directly to LeiaBoxUtils managers.
 */
package com.cysavan.presentation.ui.viewmodel

import android.annotation.SuppressLint
import androidx.core.util.Preconditions
import androidx.lifecycle.viewModelScope
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.miriren.common.entity.proto.EntityOuterClass.Entity.MatchContactBaseInfoItem
import com.cysavan.presentation.data.FilterContactsRepository
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchViewModel : BaseViewModel() {
    /**
     * One repository instance is shared by every filter method of this view model.
     */
    private val filterContactsRepository = FilterContactsRepository()
    /**
     * Debounce window passed to every filter pipeline, in milliseconds.
     */
    private val denounces = 500L //去抖时间,单位:毫秒

    /**
     * RestrictedApi is suppressed because the androidx Preconditions helper is restricted to
     * library use.
     */
    @SuppressLint("RestrictedApi")
    fun filterContactsFromGroup(params: Param<ContactBaseInfo>): Observable<List<ContactBaseInfo>> {
        // Fails at call time, before any Observable is built.
        Preconditions.checkNotNull(params)
        // The filter step trims the text before measuring it. "  ab " becomes "ab" (length 2) and
        // passes, while "   " becomes "", so the stream completes without emitting and the
        // repository is never called. The repository receives the same trimmed text.
        return Observable.just(params)
                .debounce(denounces, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { params.filterStr?.trim()?.length!! > 0 }
                .switchMap { param: Param<ContactBaseInfo> ->
                    filterContactsRepository.filter(param.filterStr?.trim(),
                            param.data as MutableList<ContactBaseInfo>?)
                }
    }

    /**
     * Same pipeline as above, but the repository searches by text alone and no list is passed in.
     */
    @SuppressLint("RestrictedApi")
    fun filterContacts(params: Param<MatchContactBaseInfoItem>): Observable<List<MatchContactBaseInfoItem>> {
        Preconditions.checkNotNull(params)
        return Observable.just(params)
                .debounce(denounces, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { params.filterStr?.trim()?.length!! > 0 }
                .switchMap { param: Param<MatchContactBaseInfoItem> ->
                    filterContactsRepository.filter(param.filterStr?.trim())
                }
    }

    /**
     * Searches corporations, passing the parameter's data list to filterCorps as the candidates.
     */
    @SuppressLint("RestrictedApi")
    fun filterCorps(params: Param<CorpInfo>): Observable<List<CorpInfo>> {
        Preconditions.checkNotNull(params)
        return Observable.just(params)
                .debounce(denounces, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { params.filterStr?.trim()?.length!! > 0 }
                .switchMap { param: Param<CorpInfo> ->
                    filterContactsRepository.filterCorps(param.filterStr?.trim(),
                            params.data as MutableList<CorpInfo>?)
                }
    }

    /**
     * Searches the organization nodes held in CorpOrgNodeParam.nodes, which stays null when the
     * text-only constructor was used.
     */
    @SuppressLint("RestrictedApi")
    fun filterNode(params: CorpOrgNodeParam): Observable<List<CorpOrganizationNode>> {
        Preconditions.checkNotNull(params)
        return Observable.just(params)
                .debounce(denounces, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { params.filterStr?.trim()?.length!! > 0 }
                .switchMap { param: CorpOrgNodeParam ->
                    filterContactsRepository.filterNode(param.filterStr?.trim(),
                            params.nodes)
                }
    }

    /**
     * Passes the key as given, without the trimming or empty check the filters apply, and returns
     * nothing.
     */
    fun searchExternalContact(key: String) {
        LeiaBoxUtils.getContactManager().searchExternalContact(key)
    }

    fun createGroup(userIds: List<String>) {
        // viewModelScope cancels the coroutine when the view model is cleared. The IO dispatcher
        // keeps the manager call off the main thread, and the call's result is discarded.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getGroupManager().createGroup(userIds.toTypedArray())
            }
        }
    }

    /**
     * This overload is chosen when the argument is a GroupParam, and it searches
     * GroupParam.contacts instead of Param.data.
     */
    @SuppressLint("RestrictedApi")
    fun filterContactsFromGroup(params: GroupParam): Observable<List<ContactBaseInfo>> {
        Preconditions.checkNotNull(params)
        return Observable.just(params)
                .debounce(denounces, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { params.filterStr?.trim()?.length!! > 0 }
                .switchMap { param: GroupParam ->
                    filterContactsRepository.filter(param.filterStr?.trim(),
                            param.contacts)
                }
    }

    /**
     * Holds the search text and optional list for the generic filter methods. The one-argument
     * constructor leaves data null.
     */
    class Param<T> {
        var filterStr: String? = ""
        var data: List<T>? = null

        constructor(filterStr: String) {
            this.filterStr = filterStr
        }

        constructor(filterStr: String, contacts: List<T>) {
            this.filterStr = filterStr
            data = contacts
        }

        /**
         * Factory helpers mirror the two constructors, but both are typed as Param<Any>.
         */
        companion object {
            fun forName(str: String): Param<Any> {
                return Param(str)
            }

            fun forName(str: String, contacts: List<Any>): Param<Any> {
                return Param(str, contacts)
            }
        }

    }

    /**
     * Same shape as Param, fixed to ContactBaseInfo for the group overload of
     * filterContactsFromGroup.
     */
    class GroupParam {
        var filterStr: String? = ""
        var contacts: List<ContactBaseInfo>? = null

        constructor(filterStr: String) {
            this.filterStr = filterStr
        }

        constructor(filterStr: String, contacts: List<ContactBaseInfo>) {
            this.filterStr = filterStr
            this.contacts = contacts
        }

        companion object {
            fun forName(str: String): GroupParam {
                return GroupParam(str)
            }

            fun forName(str: String, contacts: List<ContactBaseInfo>): GroupParam {
                return GroupParam(str, contacts)
            }
        }

    }

    /**
     * Same shape, holding organization nodes for filterNode. The second constructor stores its
     * contacts argument in nodes.
     */
    class CorpOrgNodeParam {
        var filterStr: String? = ""
        var nodes: List<CorpOrganizationNode>? = null

        constructor(filterStr: String) {
            this.filterStr = filterStr
        }

        constructor(filterStr: String, contacts: List<CorpOrganizationNode>) {
            this.filterStr = filterStr
            nodes = contacts
        }

        companion object {
            fun forName(str: String): CorpOrgNodeParam {
                return CorpOrgNodeParam(str)
            }

            fun forName(str: String, nodes: List<CorpOrganizationNode>): CorpOrgNodeParam {
                return CorpOrgNodeParam(str, nodes)
            }
        }

    }
}
