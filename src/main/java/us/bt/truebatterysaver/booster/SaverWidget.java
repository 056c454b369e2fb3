/*
 * Starts ServiceReceiver whenever the system asks for a widget update. The given widget IDs are
 * not used, because the service draws the widget itself.
 */
package us.bt.truebatterysaver.booster;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Battery widget. ServiceReceiver draws its images on each battery broadcast, so an update only
 * has to make sure the service runs.
 */
public class SaverWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, ServiceReceiver.class));
    }
}
