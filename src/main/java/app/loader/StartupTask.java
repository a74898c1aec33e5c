/*
 * Runnable whose kind picks a startup step. Kind 0 hands a kind-1 task to a fresh pool. Kind 1
 * writes a profile through ProfileWriter with a TaskExecutor. Any other kind syncs application
 * locales on API 33 and above. The locale step runs only while the metadata-holder component is
 * not yet enabled, and it enables that component afterwards, so later runs skip it. That branch
 * always ends by setting AppDelegate.localesChecked.
 */
package app.loader;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import compat.AppDelegate;
import compat.AppDelegateImpl;

import androidx.collection.ArraySet;
import java.util.Iterator;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import locale.LocaleListWrapper;
import locale.Locales;

import storage.LocaleStore;

public final class StartupTask implements Runnable {
    public final int kind;
    public final Context context;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        Object localeService;
        Locales applicationLocales;
        switch (this.kind) {
            case 0:
                // Core size 0, a maximum of 1 and zero keep-alive give at most one worker thread,
                // which ends once the queue is drained.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 1));
                return;
            case 1:
                TaskExecutor directExecutor = new TaskExecutor();
                ProfileWriter.writeProfile(this.context, directExecutor, ProfileWriter.DEFAULT_CALLBACK, false);
                return;
            default:
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context = this.context;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // Any state other than enabled, including the default, means the stored
                    // locales have not yet been handed to the system.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        found:
                        {
                            if (Build.VERSION.SDK_INT >= 33) {
                                ArraySet delegates = AppDelegate.activeDelegates;
                                delegates.getClass();
                                Iterator iterator = delegates.iterator();
                                // the first live delegate with a context supplies the locale service
                                while (true) {
                                    if (iterator.hasNext()) {
                                        AppDelegate delegate = (AppDelegate) ((WeakReference) iterator.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = ((AppDelegateImpl) delegate).context;
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        localeService = delegateContext.getSystemService("locale");
                                    } else {
                                        localeService = null;
                                    }
                                    // If the first delegate with a context returns no locale
                                    // service, the loop still stops and falls back to EMPTY; it
                                    // does not try the next delegate.
                                    if (localeService != null) {
                                        LocaleList appLocales = ((LocaleManager) localeService).getApplicationLocales();
                                        applicationLocales = new Locales(new LocaleListWrapper(appLocales));
                                        break found;
                                    }
                                    break;
                                }
                                // Reached when there are no delegates or none yields a locale
                                // service.
                                applicationLocales = Locales.EMPTY;
                            } else {
                                applicationLocales = AppDelegate.storedLocales;
                                if (applicationLocales == null) {
                                    applicationLocales = Locales.EMPTY;
                                }
                            }
                        }
                        // Stored tags are pushed to the system only when it reports no application
                        // locales, so a choice the system already holds is kept.
                        if (applicationLocales.wrapper.list.isEmpty()) {
                            String storedTags = LocaleStore.readLocales(context);
                            Object localeManager = context.getSystemService("locale");
                            if (localeManager != null) {
                                LocaleList storedLocales = LocaleList.forLanguageTags(storedTags);
                                ((LocaleManager) localeManager).setApplicationLocales(storedLocales);
                            }
                        }
                        // Enabling the component records that the migration is done; DONT_KILL_APP
                        // keeps the process running through the change.
                        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                // Set on every API level, and also when the migration was skipped.
                AppDelegate.localesChecked = true;
        }
    }
}
