/*
 * Smoke test that reads AndroidManifest.xml, launches whichever activity declares the LAUNCHER
 * category and prints every visible text of its first screen that is not blank. launcherActivity
 * finds the class with the JDK DOM parser. firstScreenShowsText builds and idles that activity
 * under Robolectric, and collect walks the view tree depth first into a list. The test fails only
 * when no activity is launchable or no text is found.
 */
package fensavio.quiz;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Starts the launcher activity named in the manifest and prints the texts of its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

  @Test
  public void firstScreenShowsText() throws Exception {
    // The relative path resolves against the working directory, so the test must run from the
    // module root.
    Class<? extends Activity> launcher = launcherActivity(new File("src/main/AndroidManifest.xml"));
    Activity activity = Robolectric.buildActivity(launcher).setup().get();
    // Idling the main looper runs posted work, so views filled later have their text before the
    // walk.
    shadowOf(Looper.getMainLooper()).idle();

    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    System.out.println("--- first screen ---");
    texts.forEach(System.out::println);
    System.out.println("--- end ---");
    assertFalse("no text on the first screen", texts.isEmpty());
  }

  /** The activity whose intent filter has the LAUNCHER category. */
  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> launcherActivity(File manifest) throws Exception {
    // The default factory is not namespace aware, so tag and attribute names match as written,
    // prefix included, as in "android:name".
    NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(manifest).getElementsByTagName("activity");
    for (int i = 0; i < activities.getLength(); i++) {
      Element activity = (Element) activities.item(i);
      NodeList categories = activity.getElementsByTagName("category");
      for (int j = 0; j < categories.getLength(); j++) {
        // The first activity in document order with a LAUNCHER category wins, even if others
        // declare it too.
        if ("android.intent.category.LAUNCHER"
            .equals(((Element) categories.item(j)).getAttribute("android:name"))) {
          // The android:name value must be a fully qualified class name; a short name starting
          // with a dot makes Class.forName throw.
          return (Class<? extends Activity>) Class.forName(activity.getAttribute("android:name"));
        }
      }
    }
    throw new AssertionError("no LAUNCHER activity in " + manifest);
  }

  /** Tree order, top to bottom; list and grid rows are children once laid out. */
  private static void collect(View view, List<String> texts) {
    // A hidden or gone view cuts off its whole subtree, children included.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // Texts made only of whitespace are skipped, but the text added is the untrimmed original.
      if (text != null && text.toString().trim().length() > 0) {
        texts.add(text.toString());
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }
}
