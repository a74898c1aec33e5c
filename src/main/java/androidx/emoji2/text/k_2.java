package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for emoji2's EmojiCompatInitializer background loader callback (emoji2 is not on the
 * class path): passes the result on, then shuts the loading executor down.
 */
public final class k_2 extends A.b_2 {
    public final A.b_2 callback;
    public final ThreadPoolExecutor executor;

    public k_2(A.b_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void y(s_2 metadataRepo) {
        try {
            this.callback.y(metadataRepo);
        } finally {
            this.executor.shutdown();
        }
    }

    @Override
    public void x(Throwable throwable) {
        try {
            this.callback.x(throwable);
        } finally {
            this.executor.shutdown();
        }
    }
}
