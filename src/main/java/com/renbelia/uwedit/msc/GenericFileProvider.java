/*
 * Subclasses androidx FileProvider without changes, inheriting all its content-sharing behavior.
 */
package com.renbelia.uwedit.msc;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
