/*
 * Reformats an EditText's text after each change so that spaces land wherever textFormat holds its
 * separator character. format strips all spaces, rebuilds the text with a space at each separator
 * slot, swaps it in while the caller's watcher is detached, and then places the cursor. Separator
 * slots come straight from textFormat through isSplitAt. getInputFilter caps the length at the
 * format's length. Subclasses set the format in their constructor and supply the allowed
 * characters.
 */
package com.cysavan.presentation.ui.widget.formatter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class BaseInputTextFormatter implements InputTextFormatter {

    public final int maxLength = 50;

    public char splitChar = ' ';
    public int[] groupSizes = { 3, 4, 4 };
    /**
     * Filled once in the constructor from groupSizes; with {3, 4, 4} it holds {4, 9}.
     */
    public int[] splitPositions; // 根据分组坐标计算分隔符插入位置

    public String textFormat;

    public BaseInputTextFormatter() {
        splitPositions = computeSplitPositions();
    }

    @Override
    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    /**
     * 过滤带不需要内容
     *
     * @param editText
     * @param watcher
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void format(EditText editText, TextWatcher watcher, int start, int before, int count) {
        Editable s = editText.getText();
        if (s == null) {
            return;
        }
        // True when the edit did not end at the text's end, such as typing or deleting in the
        // middle.
        boolean isInsert = start + count < s.length(); // 是否插入光标
        // Typing at the end reformats only when the new length reaches a separator slot. For
        // example, the fourth digit of a phone number makes the length 4, and slot 4 is a space,
        // so "1234" becomes "123 4".
        boolean isAtSplitPosition = !isInsert && isSplitAt(s.length());
        // A plain append that does not reach a slot returns without touching the text or the
        // cursor.
        if (isInsert || isAtSplitPosition || count > 1) {
            String target = s.toString().replace(" ", ""); // 根据遍历后的先重新排列字符序列
            StringBuilder sb = new StringBuilder();
            int insertSplitNum = 0;
            for (int i = 0; i < target.length(); ) {
                sb.append(target.substring(i, ++i));// 外部遍历加1
                // 判断下一个位置是否为分隔符
                if (isSplitAt(i + 1 + insertSplitNum)) {
                    sb.append(" ");
                    ++insertSplitNum;
                }
            }

            editText.removeTextChangedListener(watcher);
            s.replace(0, s.length(), sb);// 替换原文本
            // 根据格式化条件重置光标位置
            if (isInsert && count <= 1) { // 如果输入时中间插空格需要移动光标位置；复制粘贴时为了性能不移动光标
                if (count == 0) { // 删除时根据分隔符的前一位重置光标
                    // For a deletion the cursor goes to start; if that slot is a
                    // separator it steps back before the separator.
                    int selectionIndex = start;
                    if (isSplitAt(selectionIndex)) {
                        editText.setSelection(Math.max(selectionIndex - 1, 0));
                    } else {
                        editText.setSelection(Math.min(selectionIndex, s.length()));
                    }
                } else if (isSplitAt(start + count)) { // 插入时根据分隔符的后一位重置光标
                    // When the typed character lands just before a separator slot, the cursor
                    // skips past the inserted space.
                    editText.setSelection(Math.min(start + count + 1, s.length()));
                } else {
                    editText.setSelection(start + count);
                }
            } else {
                // Pastes and edits at the end put the cursor at the end of the text, but no
                // further than maxLength.
                editText.setSelection(Math.min(s.length(), maxLength));
            }
            editText.addTextChangedListener(watcher);
        }
    }

    @Override
    public InputFilter[] getInputFilter() {
        // With no format there is no length limit, and null is returned rather than an empty
        // array.
        if (TextUtils.isEmpty(textFormat)) return null;
        return new InputFilter[]{new InputFilter.LengthFilter(textFormat.length())};
    }

    /**
     * 根据所给分组坐标，计算出字符序列中分隔符的位置
     * 长度取分组数3-1=2组，每一组位数为int数值，第一分组补一个位数
     */
    public int[] computeSplitPositions() {
        // Each split lies one past the previous one plus the next group size. With groupSizes {3,
        // 4, 4}, splits[0] is 4 and splits[1] is 4 + 4 + 1 = 9.
        int[] splits = new int[groupSizes.length - 1];
        splits[0] = groupSizes[0] + 1;
        for (int i = 1; i < splits.length; i++) {
            splits[i] = splits[i - 1] + groupSizes[i + 1] + 1;
        }
        return splits;
    }

    /**
     * 判断字符序列中是否是分隔符
     */
    public boolean isSplitAt(int index) {
        // index is a 1-based slot, and it is a separator when textFormat holds splitChar at index
        // - 1. Slot 0, the last slot and any slot past it are never separators, so without a
        // format nothing is one.
        return !TextUtils.isEmpty(textFormat) && index < textFormat.length() && index > 0 && containsSplit(index);
    }

    private boolean containsSplit(int index) {
        return textFormat.charAt(index - 1) == splitChar;
    }
}
