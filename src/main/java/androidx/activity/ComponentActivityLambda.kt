/*
 * Builds one of four objects for a ComponentActivity, chosen by kind. Kind 0 reports the activity
 * fully drawn. Kind 1 wraps that report in a FullyDrawnReporter with a fresh executor. Kind 2
 * makes an OnBackPressedDispatcher whose fallback calls the activity's onBackPressed. Any other
 * kind fetches the SavedStateHandlesVM from the activity's view model store. Kind 1 depends on
 * kind 0, because its report call is a kind 0 instance of this same class.
 */
package androidx.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.SavedStateHandleSupport
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewModelFactoryKeys
import androidx.lifecycle.viewmodel.InitializerViewModelFactory
import androidx.lifecycle.viewmodel.ViewModelInitializer
import app.extras.CreationExtras
import app.extras.MutableCreationExtras
import app.loader.UiTask
import kotlin.jvm.internal.Lambda

// Lambdas of the activity; [kind] selects which one runs.
class ComponentActivityLambda(@JvmField val activity: ComponentActivity, @JvmField val kind: Int) : Lambda<Any>(0), Function0<Any> {

    /**
     * The value of kind picks the branch; any value other than 0, 1 or 2 falls through to the
     * saved-state view model lookup.
     */
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                (activity as AppCompatActivity).reportFullyDrawn()
                // Unit is returned because invoke must yield a non-null Any.
                return Unit
            }
            1 -> {
                val activity: ComponentActivity = this.activity as AppCompatActivity
                // Invoking the reporter's call runs the kind 0 branch on this same activity.
                val reportLambda = ComponentActivityLambda(activity, 0)
                // Activity 1.2.4 keeps no report-fully-drawn executor of its own.
                val executor = ReportFullyDrawnExecutor()
                return FullyDrawnReporter(executor, reportLambda)
            }
            2 -> {
                val activity = this.activity as AppCompatActivity
                val dispatcher = OnBackPressedDispatcher(BackPressedFallback(activity, 1))
                // Below API 33 the dispatcher is returned without a platform back-callback
                // registration.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Lifecycle observers are added on the main thread, so from any other thread
                    // the work is posted to the main looper as UiTask kind 8.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        val mainLooper = Looper.getMainLooper()
                        Handler(mainLooper).post(UiTask(activity, 8, dispatcher))
                    } else {
                        // An observer added after creation still gets ON_CREATE, since the
                        // registry brings it up to the current state.
                        activity.lifecycle.addObserver(BackInvokedObserver(dispatcher, activity))
                    }
                }
                return dispatcher
            }
            else -> {
                val owner: ViewModelStoreOwner = this.activity
                val initializers = ArrayList<ViewModelInitializer>()
                initializers.add(ViewModelInitializer(SavedStateHandlesVM::class.java))
                // With its single initializer, this factory builds only SavedStateHandlesVM and
                // throws for any other class.
                val factory = InitializerViewModelFactory(*initializers.toTypedArray())
                val store: ViewModelStore = owner.viewModelStore
                val extras: CreationExtras
                if (owner is HasDefaultViewModelProviderFactory) {
                    val activity: Activity = this.activity
                    extras = MutableCreationExtras(CreationExtras.Empty.INSTANCE)
                    val map = extras.map
                    // The application is put only when non-null, and the default args only when
                    // the launching intent carries extras.
                    if (activity.application != null) {
                        map.put(ViewModelFactoryKeys.APPLICATION_KEY, activity.application)
                    }
                    map.put(SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, activity)
                    map.put(SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, activity)
                    val bundle: Bundle? = activity.intent?.extras
                    if (bundle != null) {
                        map.put(SavedStateHandleSupport.DEFAULT_ARGS_KEY, bundle)
                    }
                } else {
                    extras = CreationExtras.Empty.INSTANCE
                }
                // The fixed key means repeated calls on the same store return the same instance
                // rather than a new one.
                return ViewModelProvider(store, factory).get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
            }
        }
    }
}
