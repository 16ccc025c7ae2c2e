/*
 * Contract for containers that stop intercepting gestures which begin on registered child views.
 */
package com.ng.custom.view.gesture;

import android.view.View;

/**
 * 可登记“手势子控件”的容器：按下点落在登记的控件上时，整个手势交给该控件，容器不拦截
 */
public interface GestureView {

	void addGesturesView(View view);

	void removeGesturesView(View view);
}
