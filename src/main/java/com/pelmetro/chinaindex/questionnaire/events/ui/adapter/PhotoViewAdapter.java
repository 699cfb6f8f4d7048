/*
 * Shows photos from a list of paths, each item with an image loaded by Glide and the path's file
 * name as its caption. Tapping an image opens ImagePagerActivity at that index with the whole path
 * list. The names are derived once in the constructor, so they line up index for index with the
 * paths only while the path list stays unchanged.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.utils.photoView.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewAdapter extends BaseAdapter {
    private static final String TAG = "PhotoViewAdapter";
    private Context mContext;
    /**
     * Each name is the text after the last "/" of its path, e.g. "/sdcard/a/b.jpg" gives "b.jpg".
     * A path without "/" is kept whole, because lastIndexOf returns -1 and substring(0) is the
     * full string.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> mPaths = new ArrayList<String>();
    private LayoutInflater mInflater;

    public PhotoViewAdapter(Context context, ArrayList<String> photos) {
        mContext = context;
        // The caller's list replaces the empty one created at the declaration and is kept, not
        // copied.
        mPaths = photos;
        for (String path : mPaths) {
            names.add(path.substring(path.lastIndexOf("/") + 1));
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mPaths == null ? 1 : mPaths.size();
    }

    @Override
    public String getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The view is inflated with no parent, so layout parameters declared on the item's
            // root in XML are not applied.
            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(names.get(position));
        // Glide loads the image asynchronously. Loading into a recycled ImageView replaces its
        // earlier request, so an old image does not land in a reused row.
        Glide.with(mContext).load(mPaths.get(position)).into(holder.mImage);

        // The listener is recreated on each bind so that it captures this row's position.
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(position, mPaths);
            }
        });
        return convertView;
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * 打开图片查看器
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        // The path list goes in as a Serializable extra under "image_urls" and the start index
        // under "image_index".
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * Views cached per item so later binds skip findViewById.
     */
    private static class ViewHolder {
        private TextView mTitle;
        private ImageView mImage;
        public LinearLayout ll;
    }


}
