/*
 * FileProvider subclass that adds no behavior of its own.
 */
package com.rendatec.imobs.core;

import androidx.core.content.FileProvider;

public class Provider extends FileProvider {
}
