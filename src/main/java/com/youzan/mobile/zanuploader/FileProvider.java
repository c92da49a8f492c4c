/*
 * Subclasses the androidx FileProvider unchanged, giving this package its own provider class.
 */
package com.youzan.mobile.zanuploader;

public class FileProvider extends androidx.core.content.FileProvider {

}
