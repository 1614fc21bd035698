package com.my.ldnpy.account.login;

import android.content.Context;

/**
 * Base of the request classes: holds the context their requests run in.
 */
public class ApiClient {
    protected Context context;
}
