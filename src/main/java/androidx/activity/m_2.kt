package androidx.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.E_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.J_2
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.extras.CreationExtras
import app.extras.MutableCreationExtras
import app.loader.UiTask
import kotlin.jvm.internal.Lambda

// Lambdas of the activity; [a] selects which one runs.
class m_2(@JvmField val b: ComponentActivity, @JvmField val a: Int) : Lambda<Any>(0), Function0<Any> {

    /**
     * The value of a picks the branch; any value other than 0, 1 or 2 falls through to the
     * saved-state view model lookup.
     */
    override fun invoke(): Any {
        when (a) {
            0 -> {
                (b as AppCompatActivity).reportFullyDrawn()
                return Unit
            }
            1 -> {
                val activity: ComponentActivity = b as AppCompatActivity
                // Branch 0 of this same class, so the report runs the reportFullyDrawn call above.
                val reportLambda = m_2(activity, 0)
                // Activity 1.2.4 keeps no report-fully-drawn executor of its own.
                val executor: k_2 = k_2()
                return o_2(executor, reportLambda)
            }
            2 -> {
                val activity = b as AppCompatActivity
                val dispatcher = OnBackPressedDispatcher(d_2(activity, 1))
                // Below API 33 the dispatcher is returned without the registration below.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Registration must run on the main thread; from any other thread it is posted
                    // to the main looper instead of running inline.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        val mainLooper = Looper.getMainLooper()
                        Handler(mainLooper).post(UiTask(activity, 8, dispatcher))
                    } else {
                        activity.lifecycle.addObserver(h_2(dispatcher, activity))
                    }
                }
                return dispatcher
            }
            else -> {
                val owner: ViewModelStoreOwner = b
                val initializers = ArrayList<K.d_2>()
                initializers.add(K.d_2(SavedStateHandlesVM::class.java))
                val factory = B.d_2(*initializers.toTypedArray())
                val store: ViewModelStore = owner.viewModelStore
                val extras: CreationExtras
                // Only this owner type gets extras: the application when present, the activity
                // under two keys, and the intent's extras bundle when it is non-null.
                if (owner is HasDefaultViewModelProviderFactory) {
                    val activity: Activity = b
                    extras = MutableCreationExtras(K.a_2.b)
                    val map = extras.map
                    if (activity.application != null) {
                        map.put(J_2.a, activity.application)
                    }
                    map.put(E_2.a, activity)
                    map.put(E_2.b, activity)
                    val bundle: Bundle? = activity.intent?.extras
                    if (bundle != null) {
                        map.put(E_2.c, bundle)
                    }
                } else {
                    extras = K.a_2.b
                }
                // The fixed key makes every call on the same store return one shared instance.
                return ViewModelProvider(store, factory).get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
            }
        }
    }
}
