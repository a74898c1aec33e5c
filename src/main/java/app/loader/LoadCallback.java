/*
 * Receives loader events: compressed-asset notices and coded messages with serializable data.
 */
package app.loader;

import java.io.Serializable;

public interface LoadCallback {
    public void onCompressedAsset();

    public void onMessage(int code, Serializable data);
}
