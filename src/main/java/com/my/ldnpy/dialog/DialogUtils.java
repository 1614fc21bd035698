package com.my.ldnpy.dialog;

public class DialogUtils {
}
