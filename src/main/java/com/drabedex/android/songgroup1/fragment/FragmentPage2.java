/*
 * Builds a grid of categories read once from FileDao in onCreateView. The adapter and the click
 * listener both index the same categories list, so grid positions map one to one onto entries. A
 * tap starts SongSingleListActivity with the category's name, picture and id, and pictures load
 * through Picasso.
 */
package com.drabedex.android.songgroup1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.SongSingleListActivity;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.AgeEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 分类: the ordinary categories (states 0); a tap opens the category's song list.
 */
public class FragmentPage2 extends Fragment {
    /**
     * Filled in onCreateView before the adapter is set, and null until then.
     */
    List<AgeEntity> categories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_2, container, false);
        // Read synchronously on the main thread; new categories appear only after the view is
        // created again.
        categories = FileDao.queryAges(getActivity(), " states = 0 ");
        grid.setAdapter(new CategoryAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AgeEntity cat = categories.get(position);
                Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                // The keys title, img and catid carry the category's name, picture and id.
                intent.putExtra("title", cat.getCatname());
                intent.putExtra("img", cat.getCatpic());
                intent.putExtra("catid", cat.getCatid());
                startActivity(intent);
            }
        });
        return grid;
    }

    class CategoryAdapter extends BaseAdapter {
        public int getCount() {
            return categories.size();
        }

        public Object getItem(int position) {
            return categories.get(position);
        }

        /**
         * The row index doubles as the id, because nothing else here gives a stable id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every call must reset both its text and its image.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_category, parent, false);
            }
            AgeEntity cat = categories.get(position);
            ((TextView) convertView.findViewById(R.id.category_name)).setText(cat.getCatname());
            // The same drawable shows while loading and on failure, so a broken picture looks like
            // one still loading.
            Picasso.with(getActivity()).load(cat.getCatpic()).placeholder(R.drawable.item_loading)
                    .error(R.drawable.item_loading).into((ImageView) convertView.findViewById(R.id.category_pic));
            return convertView;
        }
    }
}
