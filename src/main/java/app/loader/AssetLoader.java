/*
 * Holds what a loader needs: an executor and callback for reporting, a name, a directory and a key
 * chosen once in the constructor from the running SDK level. Asset streams are opened through the
 * AssetManager. Messages are handed to the executor, so the callback runs there rather than on the
 * caller's thread.
 */
package app.loader;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader {
    public final Executor executor;
    public final LoadCallback listener;
    public final String name;
    public final byte[] key;
    public final File dir;
    public boolean closed = false;
    public byte[] buffer;
    public ProfileEntry[] splits;

    public AssetLoader(AssetManager assets, Executor executor, LoadCallback listener, String name, File dir) {
        this.executor = executor;
        this.listener = listener;
        this.name = name;
        this.dir = dir;
        // The key stays null when the SDK level is above 34 or below 26, because no case matches;
        // for example, level 29 falls into the 28–30 group and gets FOR_API_28.
        byte[] key = null;
        if (Build.VERSION.SDK_INT <= 34) {
            switch (Build.VERSION.SDK_INT) {
                case 31: 
                case 32: 
                case 33: 
                case 34: 
                    key = ProfileWriter.FOR_API_31;
                    break;
                case 30: 
                case 29: 
                case 28: 
                    key = ProfileWriter.FOR_API_28;
                    break;
                case 27: 
                    key = ProfileWriter.FOR_API_27;
                    break;
                case 26: 
                    key = ProfileWriter.FOR_API_26;
                    break;
            }
        }
        this.key = key;
    }

    /**
     * Returns null instead of throwing when the asset is not found, after telling the listener if
     * the message mentions compression; any other IOException still propagates to the caller.
     */
    public final FileInputStream openAssetStream(AssetManager assets, String name) throws IOException {
        FileInputStream fileInputStream;
        try {
            fileInputStream = assets.openFd(name).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                this.listener.onCompressedAsset();
            }
            fileInputStream = null;
        }
        return fileInputStream;
    }

    /**
     * Wraps the code and data in a kind-0 DispatchTask, so listener.onMessage runs on the
     * executor's thread.
     */
    public final void dispatch(int code, Serializable data) {
        this.executor.execute(new DispatchTask(this, code, data, 0));
    }
}
