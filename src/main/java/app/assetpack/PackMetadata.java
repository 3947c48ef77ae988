/*
 * Declares read-only accessors for a pack's name, status and error message.
 */
package app.assetpack;

public abstract class PackMetadata {
    public abstract String getErrorMessage();

    public abstract int getStatus();

    public abstract String getPackName();
}
