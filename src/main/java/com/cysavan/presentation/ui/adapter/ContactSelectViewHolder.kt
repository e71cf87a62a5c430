/*
 * Fills one row of the contact picker from a ContactBaseInfo: name, status icon, online mask,
 * search highlight, avatar and checkbox. bindView first writes the plain name and resets the phone
 * line and status icon visibility, then applies search-mode overrides, so a recycled row has these
 * values overwritten rather than carried over. The contact manager does the matching and reports
 * whether the query hit the name or the mobile number, and the row colors that substring. A row
 * click flips the checkbox and reports the new state through the listener saved by the latest
 * bind.
 */
package com.cysavan.presentation.ui.adapter

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.cysavan.publiclib.widget.NiceImageView

class ContactSelectViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Set on every bind and read only inside the click handler, so a click reports to the most
     * recently passed listener; when it is null a click still flips the box but notifies no one.
     */
    private var onItemCheckChangeListener: ContactSelectAdapter.OnItemCheckedChangeListener? = null

    /**
     * isSelectable controls both the checkbox's enabled state and whether row clicks do anything;
     * isChecked is only the starting state, and an empty inputStr means normal list mode while a
     * non-empty one switches to search mode.
     */
    fun bindView(
        contact: EntityOuterClass.Entity.ContactBaseInfo,
        isSelectable: Boolean,
        isChecked: Boolean,
        listener: ContactSelectAdapter.OnItemCheckedChangeListener?,
        theme: String,
        inputStr: String
    ) {
        onItemCheckChangeListener = listener

        // Only the exact string "themeLight" sets the black name color, the check_box_selector
        // drawable and the light divider tint; any other value changes none of them here.
        if (theme == "themeLight") {
            itemView.findViewById<MediumBoldTextView>(R.id.tv_select_contact_name)
                .apply {
                    setTextColor(
                        ContextCompat.getColor(
                            LeiaBoxUtils.getContext(),
                            R.color.black_color
                        )
                    )
                }
            itemView.findViewById<CheckBox>(R.id.select_contact_cb).apply {
                buttonDrawable =
                    ContextCompat.getDrawable(
                        LeiaBoxUtils.getContext(),
                        R.drawable.check_box_selector
                    )
            }
            itemView.findViewById<View>(R.id.v_divide_line).backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        LeiaBoxUtils.getContext(),
                        R.color.list_divider_light
                    )
                )
        }

        // The plain name is written first so that a colored span from an earlier search bind is
        // replaced; the search branch below may overwrite it again with a highlighted copy.
        itemView.findViewById<TextView>(R.id.tv_select_contact_name).text = contact.name
        // The device type selects the "online" icon; status 2 and 3 share the talking / live icons.
        when (contact.deviceType) {
            1, 3 -> {
                when (contact.onlineStatus) {
                    1 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.mobile_online)
                    2 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    3 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    else -> {
                        // Unknown statuses get a transparent color resource, which blanks the icon
                        // while the view stays in place.
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            4 -> {
                when (contact.onlineStatus) {
                    1 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.windows_online)
                    2 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    3 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    else -> {
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            2 -> {
                when (contact.onlineStatus) {
                    1 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.glasses_online)
                    2 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    3 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    else -> {
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            5 -> {
                when (contact.onlineStatus) {
                    1 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.web_online)
                    2 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    3 ->
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    else -> {
                        itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            else -> {
                // Device types outside 1 to 5 get no icon, whatever the status.
                itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.color.transparent)
            }
        }

        // Statuses 1, 2 and 3 count as online: the avatar mask is removed and the offline label
        // hidden; 0 or any other value masks the avatar and shows the label. Example: status 2 on
        // device type 4 shows device_talking with an unmasked avatar.
        if (contact.onlineStatus == 1
            || contact.onlineStatus == 2
            || contact.onlineStatus == 3
        ) {
            itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).dismissMask()
            itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.GONE
        } else {
            itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).showMask()
            itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.VISIBLE
        }

        // Resets to the non-search layout on every bind, because the search branch below changes
        // both views and a recycled row would otherwise keep them.
        itemView.findViewById<TextView>(R.id.txt_contact_phone).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.img_status).visibility = View.VISIBLE
        // In search mode the offline label and status icon are hidden even for offline contacts,
        // although the avatar mask set above stays.
        if (inputStr.isNotEmpty()) {
            itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.img_status).visibility = View.GONE
            // The whole contact is serialized to protobuf bytes for the manager's matcher; a null
            // result leaves the plain name written above.
            val contactMatchResult =
                LeiaBoxUtils.getContactManager()
                    .singleContactMatch(contact.toByteArray(), inputStr)
            // matchType 1 means the name matched. Example: name "Anna Lee" with matchKey "Lee"
            // gives matchStart 5, so characters 5 to 7 are colored, since the end index 8 is
            // exclusive.
            if (contactMatchResult != null && contactMatchResult.matchType == 1) {
                val matchStart = contact.name.indexOf(contactMatchResult.matchKey)
                // indexOf finds only the first literal occurrence; if the key does not appear
                // verbatim in the name, the name stays uncolored.
                if (matchStart != -1) {
                    val spannableString = SpannableString(contact.name)
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                LeiaBoxUtils.getContext(),
                                R.color.blue_color_level_3
                            )
                        ),
                        matchStart, matchStart + contactMatchResult.matchKey.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemView.findViewById<TextView>(R.id.tv_select_contact_name)
                        .text = spannableString
                }
            }
            // matchType 2 means the mobile number matched: the phone line is made visible and the
            // matched digits are colored the same way, e.g. mobile "5550001234" with key "000"
            // gives indices 3 to 6 exclusive.
            if (contactMatchResult != null && contactMatchResult.matchType == 2) {
                itemView.findViewById<TextView>(R.id.txt_contact_phone).visibility =
                    View.VISIBLE
                val matchStart = contact.mobile.indexOf(contactMatchResult.matchKey)
                if (matchStart != -1) {
                    val spannableString = SpannableString(contact.mobile)
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                LeiaBoxUtils.getContext(),
                                R.color.blue_color_level_3
                            )
                        ),
                        matchStart, matchStart + contactMatchResult.matchKey.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemView.findViewById<TextView>(R.id.txt_contact_phone)
                        .text = spannableString
                }
            }
        }

        // A non-empty avatar path is turned into an absolute URL by the contact manager and loaded
        // through GlideUtil with HiGlideApp, passing default_portrait.
        if (!contact.avatarUrl.isNullOrEmpty()) {
            val absAvatarUrl =
                LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(contact.avatarUrl)
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar),
                absAvatarUrl,
                R.drawable.default_portrait
            )
        } else {
            // No image is loaded on this path, so the avatar comes only from the text seed.
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .clear(itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar))
            // Clearing the Glide request just before keeps a load still pending for an earlier
            // contact of this recycled view from replacing the text avatar; the second argument is
            // true only when onlineStatus is 0.
            itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar)
                .setTextSeed(contact.name, contact.onlineStatus == 0)
        }

        // A disabled box still shows the checked state passed in.
        itemView.findViewById<CheckBox>(R.id.select_contact_cb).isEnabled = isSelectable
        itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked = isChecked
        // The handler is replaced on each bind and captures this bind's contact and isSelectable,
        // so unselectable rows ignore clicks. The box is flipped before notifying, so the listener
        // gets the new state: an unchecked box reports true.
        itemView.setOnClickListener {
            if (isSelectable) {
                itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked =
                    !itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked
                onItemCheckChangeListener?.onCheckedChanged(
                    itemView.findViewById<CheckBox>(R.id.select_contact_cb),
                    contact.userId,
                    itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked
                )
            }
        }
    }
}
