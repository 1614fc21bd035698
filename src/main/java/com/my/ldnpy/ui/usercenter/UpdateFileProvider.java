/*
 * Subclasses FileProvider without overrides, so it behaves exactly like FileProvider.
 */
package com.my.ldnpy.ui.usercenter;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
