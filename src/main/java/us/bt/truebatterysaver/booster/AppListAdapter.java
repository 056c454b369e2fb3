/*
 * Binds installed-application entries to list rows, showing each app's label and icon as loaded
 * through the supplied PackageManager. Rows are recycled: a row is inflated only when none is
 * offered for reuse, and its views are cached in a ViewHolder stored as the row's tag.
 */
package us.bt.truebatterysaver.booster;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import app.font.TVBold;

public final class AppListAdapter extends ArrayAdapter<ApplicationInfo> {

	Context context;
	List<ApplicationInfo> apps;
	PackageManager packageManager;

	public AppListAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
		super(context, R.id.apps_list, apps);
		this.apps = apps;
		this.context = context;
		this.packageManager = packageManager;
	}

	/**
	 * Caches a row's views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TVBold title;
		public ImageView icon;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.app_list_row, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = rowView.findViewById(R.id.app_title);
			viewHolder.icon = rowView.findViewById(R.id.app_icon);
			rowView.setTag(viewHolder);
		}
		// Works for fresh and recycled rows alike, since every inflated row got its holder tag
		// above; label and icon are reloaded for each position.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title.setText(apps.get(position).loadLabel(packageManager));
		holder.icon.setImageDrawable(apps.get(position).loadIcon(packageManager));
		return rowView;
	}
}
