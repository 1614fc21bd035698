package com.my.ldnpy.core.util;

public class FileUtils {
}
