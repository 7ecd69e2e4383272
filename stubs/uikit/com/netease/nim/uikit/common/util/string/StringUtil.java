// Stand-in for the NetEase IM UI kit: string helpers.
package com.netease.nim.uikit.common.util.string;

public class StringUtil {

    /** null、空串或只有空白都算空 */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }
}
