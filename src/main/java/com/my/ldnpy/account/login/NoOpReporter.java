/*
 * Offers a static report method whose empty body discards both arguments.
 */
package com.my.ldnpy.account.login;

import com.my.ldnpy.core.login.ShareHelper;

/**
 * 不做任何處理的回報實作。
 */
public final class NoOpReporter {

    public static void report(ShareHelper.BitmapCallback reporter, String data) {
        // 忽略回報
    }


}
