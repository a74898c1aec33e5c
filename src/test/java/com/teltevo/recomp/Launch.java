/*
 * Shows the app's launcher screen under Robolectric from a plain main method and prints a text
 * sketch of its visible widgets. main hands the nested Screen test to JUnitCore. Screen resolves
 * the launcher activity from the manifest, builds and shows it, then walks the view tree printing
 * text, buttons and switches. The exit code reports whether that run passed.
 */
package com.teltevo.recomp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: Robolectric plays Android, resolves the manifest's launcher activity, starts
 * it as Android would (the application first) and prints what the screen shows.
 */
public final class Launch {
    public static void main(String[] args) {
        // Screen runs as a JUnit test so that the Robolectric runner provides the Android
        // environment.
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit status is 0 when the test passed and 1 otherwise, with failure traces printed
        // on stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Screen {
        @Test
        public void show() throws Exception {
            // setPackage limits resolution to this app's own launcher entry.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // setClassName makes the intent explicit, as a launch by the system would be; setup()
            // then runs create, start and resume.
            Activity activity = Robolectric.buildActivity(launcher, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
            System.out.println("== " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View view, String indent) {
            // An invisible view is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // CompoundButton is tested before Button, and Button before TextView, because each is
            // a subclass of the next; this order decides which format a view gets.
            if (view instanceof CompoundButton) {
                System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "on " : "off") + "] " + ((CompoundButton) view).getText());
            } else if (view instanceof Button) {
                System.out.println(indent + "[ " + ((Button) view).getText() + " ]" + (view.isEnabled() ? "" : " (disabled)"));
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children are printed with the same indent string as their parent.
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
