/*
 * Extends the AndroidX FileProvider without adding any behavior.
 */
package ng.jiji.app.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
