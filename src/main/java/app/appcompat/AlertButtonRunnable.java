/*
 * Deferred task that captures a controller and two views so the call can be posted and run later.
 * When it runs, it passes the controller's w field and both views to AlertController.b.
 */
package app.appcompat;

import android.view.View;

import androidx.appcompat.app.AlertController;

public final class AlertButtonRunnable
  implements Runnable
{
  public final AlertController controller;
  public final View topView;
  public final View bottomView;

  public AlertButtonRunnable(AlertController controller, View topView, View bottomView) {
    this.controller = controller;
    this.topView = topView;
    this.bottomView = bottomView;
  }
  
  @Override
  public final void run()
  {
    AlertController alertController = controller;
    View top = topView;
    View bottom = bottomView;
    AlertController.b(alertController.w, top, bottom);
  }
}
