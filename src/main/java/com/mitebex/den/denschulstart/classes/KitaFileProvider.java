/*
 * Empty subclass of AndroidX FileProvider; all behaviour comes from FileProvider.
 */
package com.mitebex.den.denschulstart.classes;

import androidx.core.content.FileProvider;

public class KitaFileProvider extends FileProvider {
}
