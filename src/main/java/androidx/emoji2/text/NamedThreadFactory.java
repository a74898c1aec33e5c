package androidx.emoji2.text;

import java.util.concurrent.ThreadFactory;

/** Stand-in for emoji2's ConcurrencyHelpers thread factory (emoji2 is not on the class path): named threads. */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, this.name);
    }
}
