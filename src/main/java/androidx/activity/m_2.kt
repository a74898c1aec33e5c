package androidx.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.E_2
import androidx.lifecycle.J_2
import androidx.lifecycle.L_2
import androidx.lifecycle.M_2
import androidx.lifecycle.SavedStateHandlesVM

// Lambdas of the activity; [a] selects which one runs.
class m_2(@JvmField val b: n_2, @JvmField val a: Int) : e0.d_2(0), d0.a_2 {

    /**
     * The value of a picks the branch; any value other than 0, 1 or 2 falls through to the
     * saved-state view model lookup.
     */
    override fun a(): Any {
        when (a) {
            0 -> {
                (b as f.j_2).reportFullyDrawn()
                return T.e_2.c
            }
            1 -> {
                val activity: n_2 = b as f.j_2
                // Branch 0 of this same class, so the report runs the reportFullyDrawn call above.
                val reportLambda = m_2(activity, 0)
                val executor: k_2 = activity.f_3
                return o_2(executor, reportLambda)
            }
            2 -> {
                val activity = b as f.j_2
                val dispatcher = z_2(d_2(activity, 1))
                // Below API 33 the dispatcher is returned without the registration below.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Registration must run on the main thread; from any other thread it is posted
                    // to the main looper instead of running inline.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        val mainLooper = Looper.getMainLooper()
                        Handler(mainLooper).post(M.h_2(activity, 8, dispatcher))
                    } else {
                        activity.a.a(h_2(dispatcher, activity))
                    }
                }
                return dispatcher
            }
            else -> {
                val owner: M_2 = b
                val initializers = ArrayList<K.d_2>()
                initializers.add(K.d_2(SavedStateHandlesVM::class.java))
                val factory = B.d_2(*initializers.toTypedArray())
                val store: L_2 = owner.b()
                val extras: K.b_2
                // Only this owner type gets extras: the application when present, the activity
                // under two keys, and the intent's extras bundle when it is non-null.
                if (owner is androidx.lifecycle.h_2) {
                    val activity: Activity = b
                    extras = K.c_2(K.a_2.b)
                    val map = extras.a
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
                return B.n_2(store, factory, extras).c("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
            }
        }
    }
}
