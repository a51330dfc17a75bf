// Stand-in for androidx.viewbinding (not served by Maven Central): only what the binding classes use.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding class: it holds the root view of the layout it binds. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
