package smc.ng;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tab specs in a list and never adds the tab views
 * to the TabWidget, so MainActivity's tab bar would be empty. These shadows implement nothing:
 * the framework's TabHost and TabSpec run as on a phone. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
