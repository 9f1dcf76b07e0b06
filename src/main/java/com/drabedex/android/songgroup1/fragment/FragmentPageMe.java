/*
 * Builds the "me" page. onCreateView inflates the layout and captures the activity as context,
 * onActivityCreated finds the rows and binds click listeners, and onResume redraws the account
 * header each time the page comes back. The header reads the isLogin integer and the stored
 * UserEntity through AppUtils. A zero flag or a missing user shows the login prompt with the
 * default avatar; otherwise the user's nickname and avatar are shown.
 */
package com.drabedex.android.songgroup1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.songgroup1.MoreActivity;
import com.drabedex.android.songgroup1.MyDownActivity;
import com.drabedex.android.songgroup1.MyFavActivity;
import com.drabedex.android.songgroup1.OpenScreenClickListener;
import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.RecentlyPlayActivity;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class FragmentPageMe extends Fragment {
    View view;
    Context context;
    ImageView avatarView;
    TextView nameView;
    /**
     * oval(true) crops the loaded avatar to an oval; the same instance is reused for every load.
     */
    Transformation transformation = new RoundedTransformationBuilder().
            cornerRadius(8f).
            oval(true).
            build();
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on view and context, both set in onCreateView, which runs before this method.
        RelativeLayout me_share = (RelativeLayout)view.findViewById(R.id.me_share);
        RelativeLayout me_set_line = (RelativeLayout)view.findViewById(R.id.me_set_line);
        RelativeLayout me_set_speed = (RelativeLayout)view.findViewById(R.id.me_set_speed);
        RelativeLayout me_recommend = (RelativeLayout)view.findViewById(R.id.me_recommend);
        RelativeLayout relativeLayout_login = (RelativeLayout)view.findViewById(R.id.relativeLayout_login);
        RelativeLayout me_daily = (RelativeLayout)view.findViewById(R.id.me_daily);
        avatarView = (ImageView)view.findViewById(R.id.me_avatar);
        nameView = (TextView)view.findViewById(R.id.me_name);
        // The login and share rows get listeners that hold this fragment; the other four rows each
        // open a fixed activity through OpenScreenClickListener.
        relativeLayout_login.setOnClickListener(new MeLoginClickListener(FragmentPageMe.this));
        me_share.setOnClickListener(new ShareClickListener(FragmentPageMe.this));
        me_set_line.setOnClickListener(new OpenScreenClickListener(context, MyFavActivity.class));
        me_set_speed.setOnClickListener(new OpenScreenClickListener(context, MyDownActivity.class));
        me_daily.setOnClickListener(new OpenScreenClickListener(context, RecentlyPlayActivity.class));
        me_recommend.setOnClickListener(new OpenScreenClickListener(context, MoreActivity.class));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_page_me, null);
        context = getActivity();
        return view;
    }


    /**
     * Only calls through to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //账号信息
        int isLogin = AppUtils.getInt(context, "isLogin");
        if(isLogin==0){
            nameView.setText("登录/注册");
            avatarView.setImageResource(R.drawable.defalt_avater);
        }else{
            UserEntity entity = AppUtils.getUser(context);
            if(entity!=null){
                // A null or empty nickname falls back to the unloadedName string resource.
                if(entity.getBaby_nikename()!=null&&entity.getBaby_nikename().length()>0){
                    nameView.setText(entity.getBaby_nikename());
                }else{
                    nameView.setText(context.getResources().getString(R.string.unloadedName));
                }
                // With a null or empty avatar URL, nothing here sets the image view, so it keeps
                // whatever image it already showed.
                if(entity.getAvater()!=null&&entity.getAvater().length()>0){
                    // Picasso shows the default avatar while loading and when the load fails, and
                    // applies the oval transformation.
                    Picasso.with(context).load(entity.getAvater()).transform(transformation).
                            placeholder(R.drawable.defalt_avater).error(R.drawable.defalt_avater).
                            into(avatarView);
                }

            }else{
                // The flag says logged in but no user is stored, so 0 is stored under the
                // "isLogin" key, the next resume takes the logged-out branch at once, and the
                // prompt is shown now.
                AppUtils.putInt(context,0,"isLogin");
                nameView.setText("登录/注册");
                avatarView.setImageResource(R.drawable.defalt_avater);
            }
        }
    }

}
