/*
 * Holds a zoom snapshot of a TouchImageView, made up of the scale, focus point and scale type,
 * kept together with the view it belongs to.
 */
package org.renvaren.app.android.common.components;

import android.widget.ImageView;

class SavedZoomState {
	final TouchImageView view;
    public float scale;
    public float focusX;
    public float focusY;
    public ImageView.ScaleType scaleType;
    public SavedZoomState(TouchImageView view, float scale, float focusX, float focusY, ImageView.ScaleType scaleType) {
    	this.view = view;
        this.scale = scale;
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleType = scaleType;
    }
}
