package smc.ng;

import android.widget.Gallery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's clock stands still while the main looper runs, so a Gallery's slide (a Scroller
 * that posts itself again until its duration has passed) would never end: the home banner's
 * timer would hang the looper. Here a Gallery moves to its next item without the slide.
 * Registered in robolectric.properties.
 */
@Implements(Gallery.class)
public class InstantGallery extends ShadowAbsSpinner {

	@RealObject
	private Gallery gallery;

	@Implementation
	public void setAnimationDuration(int animationDurationMillis) {
		ReflectionHelpers.setField(gallery, "mAnimationDuration", 0);
	}
}
