/*
 * Base for fragment pages that expose a scrollable view to the shared scroll helper.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.ui.view.ScrollableHelper;

public abstract class ScrollableFragment extends NFragment implements ScrollableHelper.ScrollableContainer{

}
