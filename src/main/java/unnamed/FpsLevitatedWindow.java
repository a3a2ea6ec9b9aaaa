/*
 * FPS overlay panel that listens to the frame-rate tracer, plots each reported frame rate in a
 * diagram and shows the value with a quality label. Tracer start and app foreground clear the
 * diagram and ask EventManager to show the panel. Background hides the panel and stops the tracer;
 * foreground starts it again. Updates are drawn only while the shown flag set by EventManager is
 * true.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.performance.floatwindow.view.FpsDiagramView;

public class FpsLevitatedWindow extends LevitatedWindow implements FpsListener2 {

  private FpsDiagramView diagramView;
  private TextView fpsText;
  private FrameRateTracer fpsPlugin;

  public FpsLevitatedWindow(EventManager eventManager, View view,
      WindowManager.LayoutParams params) {
    super(eventManager, view, params);
    bindViews();
    // Looked up once here; used to map frame rates to levels and to start or stop tracing.
    fpsPlugin = ServiceLocator.getInstance().getPlugin(FrameRateTracer.class);
  }

  private void bindViews() {
    fpsText = view.findViewById(R.id.tv_fps);
    diagramView = view.findViewById(R.id.fps_diagram_view);
  }

  @Override
  public void onTracerStarted(AbstractTracer fpsTracer) {
    PerfLog.log("FpsLevitatedViewInfo", "");
    diagramView.clearFps();
    manager.showWindow(1);
  }

  @Override
  public void onTracerStopped(AbstractTracer fpsTracer) {
    PerfLog.log("FpsLevitatedViewInfo", "");
  }

  @Override
  public void onDataUpdated(AbstractTracer fpsTracer, Object fps) {
    PerfLog.log("FpsLevitatedViewInfo", "fps=" + fps);
    // Updates that arrive while the panel is hidden are dropped, not plotted.
    if (shown) {
      Context context = diagramView.getContext();
      // The payload is cast to Integer, so the tracer must deliver an Integer here.
      final int fpsValue = (Integer) fps;
      diagramView.addFps(fpsValue);
      String levelDesc = null;
      // 0: poor, 1: generic, 2: middle, 3: good
      switch (fpsPlugin.getLevel(fpsValue)) {
        case 3:
          levelDesc = context.getString(R.string.performance_level_good);
          break;
        case 2:
          levelDesc = context.getString(R.string.performance_level_middle);
          break;
        case 1:
          levelDesc = context.getString(R.string.performance_level_generic);
          break;
        case 0:
          levelDesc = context.getString(R.string.performance_level_poor);
          break;
      }
      fpsText.setText(context.getString(R.string.performance_fps_desc, fps, levelDesc));
    }
  }

  @Override
  public void onTracerAttached(AbstractTracer fpsTracer) {
  }

  @Override
  public void onForeground(AbstractTracer fpsTracer) {
    PerfLog.log("FpsLevitatedViewInfo", "");
    // Clears old points so the diagram starts empty after the app returns to the foreground.
    diagramView.clearFps();
    manager.showWindow(1);
    fpsPlugin.start();
  }

  @Override
  public void onBackground(AbstractTracer fpsTracer) {
    PerfLog.log("FpsLevitatedViewInfo", "");
    // Hides the panel and stops tracing; onForeground resumes both.
    manager.hideWindow(1);
    fpsPlugin.stop();
  }
}
