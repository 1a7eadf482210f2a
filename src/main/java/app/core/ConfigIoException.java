/*
 * A distinct IOException type for config failures that adds no fields or constructors.
 */
package app.core;

import java.io.IOException;

public final class ConfigIoException extends IOException {
}
