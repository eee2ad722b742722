/*
 * One-shot layout listener that centers the panel's rotation pivot on the given view, so the panel
 * swings around that point.
 */
package app.rotator;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ButtonPivotListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final View view;
	public final RotatingToggle owner;

	public ButtonPivotListener(RotatingToggle owner, View view)
	{
		super();
		this.owner = owner;
		this.view = view;
	}

	public final void onGlobalLayout()
	{
		// Removed first so later layout passes leave the pivot alone.
		owner.panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		owner.panel.setPivotX(this.view.getLeft() + this.view.getWidth() / 2);
		owner.panel.setPivotY(this.view.getTop() + this.view.getHeight() / 2);
	}
}
