/*
 * Builds the plain-text invitation that is copied for a conference. It joins localized labels with
 * the current user's name, the theme, the keywords, the time range and the link, with one item per
 * line and no newline after the link.
 */
package com.cysavan.presentation.utils

import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Locale

object ConferenceUtil {
    fun generateInviteText(
        theme: String,
        tags: List<String>,
        startTime: String,
        endTime: String,
        url: String
    ): String {
        var time: String
        // Both times must be non-empty epoch-second strings. A non-numeric value makes toLong
        // throw. If either time is empty, the time line is left blank.
        time = if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
            val beginTime = TimeUtils.milliseconds2String(
                startTime.toLong() * 1000,
                SimpleDateFormat(
                    "yyyy年MM月dd日 HH:mm",
                    Locale.getDefault()
                )
            )
            // Only the hour and minute of the end are shown. For example, start and end on the
            // same day give text such as "2024年01月02日 10:00-10:30".
            val finishTime = TimeUtils.milliseconds2String(
                endTime.toLong() * 1000,
                SimpleDateFormat(
                    "HH:mm",
                    Locale.getDefault()
                )
            )
            "$beginTime-$finishTime"

        } else {
            ""
        }
        val userInfo = LeiaBoxUtils.getAccountManager().userInfo
        val username = userInfo.name

        val sb = StringBuilder()
        sb.append(
            username + " " + LeiaBoxUtils.getContext()
                .getString(R.string.copy_invite_you_join) + "\n"
        )
        sb.append(LeiaBoxUtils.getContext().getString(R.string.setting_theme) + theme + "\n")
        sb.append(LeiaBoxUtils.getContext().getString(R.string.copy_conference_key_words))
        // Keywords are separated by "、" with no separator after the last one, so an empty list
        // adds nothing between the label and the newline.
        for ((index, item) in tags.withIndex()) {
            sb.append(item)
            if (index < tags.size - 1) {
                sb.append("、")
            }
        }
        sb.append("\n")
            .append(LeiaBoxUtils.getContext().getString(R.string.copy_conference_time) + time + "\n")
            .append(LeiaBoxUtils.getContext().getString(R.string.copy_link) + url)


        return sb.toString()
    }
}
