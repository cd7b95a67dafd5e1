package com.jaldanix.stargamelogin.login.mobileRegist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;

import java.util.List;

/**
 * The area codes it is given, one row each, for the area-code popup's list.
 */
public class JaldaNixAreaCodeAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> codes;

	public JaldaNixAreaCodeAdapter(Context context, List<String> codes) {
		this.context = context;
		this.codes = codes;
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return codes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					StarGameRhelper.getLayoutResIDByName(context, "sg_mobile_area_code_options_item"), parent, false);
		}
		((TextView) convertView.findViewById(StarGameRhelper.getIdResIDByName(context, "item_text")))
				.setText(codes.get(position));
		return convertView;
	}
}
