/*
 * Inflates each file in the source layout folder under the app's theme and gathers every failure
 * into one assertion message, so all broken layouts are reported together.
 */
package com.ralvador.app.pairing;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ResourcesTest extends ProgramTest {
    /** Every layout of the program (src/main/res/layout) inflates under the app's theme: each view class and resource it names exists. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // Uses the app theme so that theme attributes named in the layouts resolve.
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        List<String> failed = new ArrayList<>();
        // The path is relative, so the test needs the module folder as its working directory.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            try {
                // A file with no matching R.layout field throws a checked exception, which ends
                // the test at once instead of being collected.
                int id = R.layout.class.getField(name).getInt(null);
                // a <merge> layout inflates only into its parent
                boolean merge = new String(Files.readAllBytes(Paths.get("src/main/res/layout", file))).contains("<merge");
                // Inflated against a parent so that root layout parameters apply. It is attached
                // only for merge layouts.
                inflater.inflate(id, new FrameLayout(themed), merge);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
