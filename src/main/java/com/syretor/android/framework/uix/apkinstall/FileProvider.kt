/*
 * Subclasses the AndroidX FileProvider unchanged, giving this package its own provider class.
 */
package com.syretor.android.framework.uix.apkinstall

class FileProvider : androidx.core.content.FileProvider()
