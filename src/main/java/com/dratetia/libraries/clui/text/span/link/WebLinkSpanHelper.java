/*
 * Turns a range of text in a SpannableStringBuilder into a clickable web link. A fixed label is
 * inserted right after the range, and the range gets an icon span plus that span's click span. The
 * label gets a LinkSpan, and the two spans are linked to each other. Callers pass positions from
 * the text as it was before any labels were inserted, and use the returned shift to correct later
 * positions.
 */
package com.dratetia.libraries.clui.text.span.link;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.dratetia.libraries.clui.text.TextImageFactory;
import com.dratetia.libraries.clui.text.span.IconSpan;
import com.dratetia.libraries.clui.text.span.LinkSpan;
import com.dratetia.libraries.clui.text.span.click.SpanClickListener;

public class WebLinkSpanHelper {

    /**
     * @param ssbContent 要添加的内容
     * @param start      有效内容的开始index
     * @param end        有效内容的结束index
     * @param listener   链接点击监听
     * @param iconSize   图标大小 （并非会指定图标大小，指定后的图大小约为传入值的0.8倍，故应对图本身大小有一定预期）
     * @param link       链接地址
     * @return 需要修正的index
     */
    public static int insertWebLink(SpannableStringBuilder ssbContent, int start, int end, SpanClickListener listener, int iconSize, String link) {
        // 已插入的链接文字会使后续位置后移
        int countOfSpan = ssbContent.getSpans(0, ssbContent.length(), LinkSpan.class).length;
        // This assumes every existing LinkSpan lies before this range. For example, with one
        // earlier link, start 10 and end 20: the shift is 4, the content covers 14..24, the label
        // covers 24..28, and the method returns 8.
        int fixIndex = countOfSpan * "网页链接".length();

        int contentEnd = end + fixIndex;
        int linkEnd = contentEnd + "网页链接".length();
        ssbContent.insert(contentEnd, "网页链接");

        // The size is truncated after scaling, so an iconSize of 45 becomes 36.
        IconSpan iconSpan = new IconSpan(TextImageFactory.getInstance().createLinkIcon((int) (iconSize * 0.8f)), link);
        iconSpan.setClickListener(listener);
        ssbContent.setSpan(iconSpan, start + fixIndex, contentEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbContent.setSpan(iconSpan.getClickSpan(), start + fixIndex, contentEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinkSpan linkSpan = new LinkSpan(link);
        linkSpan.setClickListener(listener);
        ssbContent.setSpan(linkSpan, contentEnd, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkSpan.setIconSpan(iconSpan);
        iconSpan.setLinkSpan(linkSpan);

        fixIndex += "网页链接".length();

        return fixIndex;
    }
}
