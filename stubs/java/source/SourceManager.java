// Stand-in: a Media3 source/selection listener (library code merged into the app; never run).
package source;

import selection.SelectionResult;

public interface SourceManager {
    void onUpdate(SelectionResult result);
}
